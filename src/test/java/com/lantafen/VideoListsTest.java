/*
 * Walks the Home tiles that load video lists from the backend: pages, friends, crazy, group, own
 * and tagged videos. open starts from the signed-in main screen, taps a tile and waits until the
 * new fragment's list has rows. tap does the same for a row that opens a further list, and played
 * checks that a row starts the player. text renders a row through the adapter rather than reading
 * laid-out children, so any position can be checked and a hidden field reads as null.
 */
package com.lantafen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.activity.MainActivity;
import com.lantafen.activity.VideoPlayer;
import com.lantafen.fragment.FragSourceVideos;
import com.sk.downloader.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pages, friends and crazy lists, and the video lists they open. */
public class VideoListsTest extends AppTest {

    /**
     * Set by open, or directly in tests that skip it; fragment, tap and played all read it.
     */
    private MainActivity activity;

    /** Taps a Home tile and waits for its list to fill. */
    private ListView open(int tile) {
        activity = signedInMain();
        fragment().getView().findViewById(tile).performClick();
        return filled();
    }

    private Fragment fragment() {
        // Drains the looper so a just-committed fragment transaction is visible.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView filled() {
        final ListView list = fragment().getView().findViewById(R.id.listView1);
        // Lists fill only after a network answer, so the test polls until the adapter holds at
        // least one row.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view at that position, so no layout pass is needed;
        // returns null when the field is not VISIBLE.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(id)).getText().toString() : null;
    }

    /** Taps a row and gives the list it opens. */
    private ListView tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
        return filled();
    }

    private Intent played(ListView list, int position) {
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every playable row must start the player activity; the intent is returned so its extras
        // can be checked.
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pagesListCountsVideosAndOpensThePagesVideos() {
        ListView pages = open(R.id.relPages);
        assertEquals("Skate Park", text(pages, 0, R.id.textView1));
        // The second line shows the page's video count followed by the word Videos.
        assertEquals("1 Videos", text(pages, 0, R.id.textView2));
        ListView videos = tap(pages, 0);
        assertTrue(fragment() instanceof FragSourceVideos);
        assertEquals("Kickflip contest", text(videos, 0, R.id.textView1));
        assertEquals("Skate Park", text(videos, 0, R.id.textView2));
        assertEquals("http://localhost:18080/videos/5001.mp4", played(videos, 0).getStringExtra("URL"));
    }

    @Test
    public void friendsListOpensTheFriendsVideos() {
        ListView friends = open(R.id.relFriendVideo);
        assertEquals("John Roe", text(friends, 0, R.id.textView1));
        assertEquals("2 Videos", text(friends, 0, R.id.textView2));
        ListView videos = tap(friends, 0);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("City lights", text(videos, 1, R.id.textView1));
        // Opening a friend's list sets the title to that friend's name.
        assertEquals("John Roe", activity.mTvTitle.getText().toString());
    }

    @Test
    public void crazyAndGroupTilesListTheServersCrazyList() {
        // Both the crazy tile and the group tile must show the same server list, whose rows hide
        // the second text line.
        for (int tile : new int[]{R.id.relCrazyVideo, R.id.relGroupVideo}) {
            ListView crazy = open(tile);
            assertEquals("Crazy Stunts", text(crazy, 0, R.id.textView1));
            assertNull(text(crazy, 0, R.id.textView2));
            assertEquals("Wall ride", text(tap(crazy, 0), 0, R.id.textView1));
        }
    }

    @Test
    public void crazyListRefusedForTooOldVersion() throws Exception {
        File data = File.createTempFile("backend", ".json");
        // Raises minVersion from 1 to 2 in a copy of the backend data, so the crazy list must be
        // refused with the generic error toast.
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/backend.json").toPath())).replace("\"minVersion\": 1", "\"minVersion\": 2").getBytes());
        System.setProperty("backend.data", data.getPath());
        try {
            activity = signedInMain();
            fragment().getView().findViewById(R.id.relCrazyVideo).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("backend.data");
        }
    }

    @Test
    public void ownAndTaggedVideosPlayFromTheirSource() {
        ListView own = open(R.id.relHome);
        assertEquals("My Videos", activity.mTvTitle.getText().toString());
        assertEquals("Beach day", text(own, 0, R.id.textView1));
        assertEquals("Jane Doe", text(own, 0, R.id.textView2));
        assertEquals("http://localhost:18080/videos/4001.mp4", played(own, 0).getStringExtra("URL"));
        // The left icon returns to Home so the tagged tile can be tapped.
        activity.mIvLeft.performClick();
        fragment().getView().findViewById(R.id.relTaggedVideo).performClick();
        assertEquals("Birthday party", text(filled(), 0, R.id.textView1));
    }

    @Test
    public void listsWithoutNetworkSaySo() {
        activity = signedInMain();
        // The network is removed only after the main screen is up, so just the list requests see
        // no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int tile : new int[]{R.id.relPages, R.id.relHome}) {
            ShadowToast.reset();
            fragment().getView().findViewById(tile).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.Internet_Error), ShadowToast.getTextOfLatestToast());
            // Each tile must toast the internet error and leave its list empty; popping the back
            // stack returns to Home for the next tile.
            assertEquals(0, ((ListView) fragment().getView().findViewById(R.id.listView1)).getAdapter().getCount());
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
