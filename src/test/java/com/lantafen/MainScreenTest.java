/*
 * Checks the signed-in main screen: its title, logout label, banner and delayed interstitial, the
 * tabs that swap fragments and label colours, the hand-over of pending downloads to a service at
 * start, the logout confirmation, and the Home tiles that open video lists. Each test starts from
 * signedInMain and reads the current fragment through shown. That helper drains the main looper
 * first, because fragment transactions are posted rather than run at once. The test that changes
 * the backend data file and the AsyncTask executor undoes both in a finally block, so later tests
 * see the defaults.
 */
package com.lantafen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdView;
import com.lantafen.DataBase.DataManager;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.activity.LoginActivity;
import com.lantafen.activity.MainActivity;
import com.lantafen.fragment.FragDownloadedVideo;
import com.lantafen.fragment.FragHome;
import com.lantafen.fragment.FragNonSourceVideos;
import com.lantafen.fragment.FragSettings;
import com.lantafen.fragment.FragSourceVideos;
import com.lantafen.utils.AppSession;
import com.sk.downloader.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its ads and tabs, log-out and the Home tiles. */
public class MainScreenTest extends AppTest {

    /**
     * Drains pending main-looper work first; a tab or tile click commits its transaction
     * asynchronously, and findFragmentById would otherwise still return the old fragment.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void opensWithUserTitleLogoutAndAds() {
        final MainActivity activity = signedInMain();
        assertTrue(shown(activity) instanceof FragHome);
        assertEquals("Jane Doe", activity.mTvTitle.getText().toString());
        assertEquals("Logout", activity.mTvRight.getText().toString());
        final LinearLayout ads = activity.findViewById(R.id.adMobView);
        // The banner is added to the ad container only after a response arrives, so the test waits
        // for exactly one child.
        waitUntil(() -> ads.getChildCount() == 1);
        assertEquals("stand-in-banner-unit", ((AdView) ads.getChildAt(0)).getAdUnitId());
        // No dialog may be showing before the refresh delay has passed.
        assertNull(ShadowDialog.getLatestDialog());
        // Advancing the clock by 60000 ms, the refresh value in the default backend data, lets the
        // interstitial timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        // The interstitial must be an alert dialog whose message is its ad unit id; if the latest
        // dialog is not that alert, null is compared instead and the assertion fails.
        assertEquals("stand-in-interstitial-unit", ShadowAlertDialog.getLatestAlertDialog() == interstitial
                ? shadowOf((AlertDialog) interstitial).getMessage().toString() : null);
    }

    @Test
    public void zeroRefreshTimeShowsNoInterstitial() throws Exception {
        File data = File.createTempFile("backend", ".json");
        // Copies the backend data with the quoted value 60000 replaced by 0 and points
        // backend.data at the copy, so the app reads a refresh time of zero.
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/backend.json").toPath())).replace("\"60000\"", "\"0\"").getBytes());
        System.setProperty("backend.data", data.getPath());
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is queued in this list instead of running, so the test decides when the
        // request runs.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            MainActivity activity = signedInMain();
            // Runs the first queued background task by hand on the test thread.
            requests.remove(0).run();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Runs at most 100 main-looper tasks one at a time, so a task that keeps posting
            // itself cannot loop forever; the idle check afterwards proves nothing was left. With
            // zero refresh time the banner must stay and no interstitial may be scheduled.
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adMobView)).getChildCount());
            assertTrue(looper.isIdle());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("backend.data");
            // Puts the default AsyncTask executor back for later tests.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void tabsSwitchFragmentsAndColours() {
        MainActivity activity = signedInMain();
        // Each tab click must show its fragment, paint its own label white and leave the others
        // gray.
        activity.findViewById(R.id.relDownload).performClick();
        assertTrue(shown(activity) instanceof FragDownloadedVideo);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvDownload)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.tvHome)).getCurrentTextColor());
        activity.findViewById(R.id.relPlaylist).performClick();
        Fragment playlist = shown(activity);
        assertTrue(playlist instanceof FragNonSourceVideos);
        // The Playlist tab reuses the non-source list fragment with videoType playList.
        assertEquals("playList", playlist.getArguments().getString("videoType"));
        activity.findViewById(R.id.relSettings).performClick();
        assertTrue(shown(activity) instanceof FragSettings);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvSettings)).getCurrentTextColor());
        activity.findViewById(R.id.relHome).performClick();
        assertTrue(shown(activity) instanceof FragHome);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvHome)).getCurrentTextColor());
    }

    @Test
    public void pendingDownloadsAreHandedToTheServiceAtStart() {
        // The last argument is a flag: 0 for video 4001 and 1 for 4002. Only the row with 0 must
        // be handed to the service.
        Database_helper.getInstance(app).insertondownload("4001", "Beach day", "", "Beach day", "http://localhost:18080/videos/4001.mp4", "1001", "Jane Doe", "", "0");
        Database_helper.getInstance(app).insertondownload("4002", "Done", "", "Done", "http://localhost:18080/videos/4002.mp4", "3001", "John Roe", "", "1");
        MainActivity activity = signedInMain();
        // Exactly one service start is expected, for 4001; a null from the second
        // getNextStartedService shows that 4002 was skipped.
        assertEquals("4001", shadowOf(app).getNextStartedService().getStringExtra("VIDEOID"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, DataManager.count);
        // Both the static counter and the visible count text must report the single pending
        // download.
        assertEquals("1", activity.mTvCount.getText().toString());
    }

    @Test
    public void logoutAsksThenSignsOut() {
        MainActivity activity = signedInMain();
        activity.mTvRight.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must leave the session signed in and the activity open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppSession.getInstance(app).getHasLoging());
        assertFalse(activity.isFinishing());

        activity.mTvRight.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work may be posted, so the looper is drained before checking the
        // cleared flag and name, the null SDK access token and the started login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSession.getInstance(app).getHasLoging());
        assertEquals("", AppSession.getInstance(app).getUserFullName());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeTilesOpenTheirLists() {
        MainActivity activity = signedInMain();
        // Three parallel arrays: tile i must open screens[i] carrying videoType types[i]. The
        // own-videos and tagged tiles use the source-video fragment, and the rest use the
        // non-source one.
        int[] tiles = {R.id.relHome, R.id.relPages, R.id.relGroupVideo, R.id.relFriendVideo, R.id.relTaggedVideo, R.id.relCrazyVideo};
        String[] types = {"uploadVideo", "pageVideo", "groupVideo", "friendVideo", "tagVideo", "crazyVideo"};
        Class<?>[] screens = {FragSourceVideos.class, FragNonSourceVideos.class, FragNonSourceVideos.class,
                FragNonSourceVideos.class, FragSourceVideos.class, FragNonSourceVideos.class};
        for (int i = 0; i < tiles.length; i++) {
            shown(activity).getView().findViewById(tiles[i]).performClick();
            Fragment list = shown(activity);
            assertEquals(screens[i], list.getClass());
            assertEquals(types[i], list.getArguments().getString("videoType"));
            // Popping the back stack returns to Home, so the next tile is found in Home's view;
            // shown drains the looper so that the pop has taken effect.
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
