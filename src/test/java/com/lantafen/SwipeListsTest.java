/*
 * Exercises the Downloads and Playlist tabs against rows stored straight into the local database.
 * The last stored field marks a row as finished (1) or pending (0). Tests tap rows to see which
 * player extra is sent, swipe rows left with synthetic touch events, and answer the confirmation
 * dialog. The activity field is set by openTab and read by played, so openTab must run first.
 * Deletion is refused while a row is pending, or for a playlist while
 * DownloadManager.DOWNLOADING_USERID names that uploader.
 */
package com.lantafen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.DataBase.DownloadManager;
import com.lantafen.activity.MainActivity;
import com.sk.downloader.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Downloads and Playlist tabs, their taps and swipe-to-delete. */
public class SwipeListsTest extends AppTest {

    /**
     * Set by openTab; played reads it to find the activity that was started.
     */
    private MainActivity activity;

    private ListView openTab(int tab) {
        activity = signedInMain();
        activity.findViewById(tab).performClick();
        return list();
    }

    /** The shown list, laid out as the next frames draw it. */
    private ListView list() {
        // Advances the clock 100 ms instead of only idling, so delayed layout work posted by the
        // tab has run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.listView1);
    }

    private void store(String videoId, String desc, String userId, String userName, String flag) {
        // Stores the description in both title fields, leaves the third and eighth fields empty,
        // and builds the video URL from the id.
        Database_helper.getInstance(app).insertondownload(videoId, desc, "", desc,
                "http://localhost:18080/videos/" + videoId + ".mp4", userId, userName, "", flag);
    }

    /** Downloads: Jane's finished video, then a pending one of a page. */
    private ListView downloadsTab() {
        store("4001", "Beach day", "1001", "Jane Doe", "1");
        store("5001", "Kickflip contest", "2001", "Skate Park", "0");
        return openTab(R.id.relDownload);
    }

    /** Playlists: Jane with a finished video, John with one finished and one pending. */
    private ListView playlistTab() {
        store("4001", "Beach day", "1001", "Jane Doe", "1");
        store("6001", "Mountain hike", "3001", "John Roe", "1");
        store("6002", "City lights", "3001", "John Roe", "0");
        return openTab(R.id.relPlaylist);
    }

    /** A finger's swipe to the left across a row. */
    private static void swipe(ListView list, int position) {
        // Children are indexed from the first visible row, so the adapter position is converted
        // before use.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts 10 px in from the right edge, reaches the middle after 50 ms and
        // lifts 10 px from the left edge after 100 ms, all at the row's vertical centre. For a 480
        // px list, x runs 470, 235, 10.
        float right = list.getWidth() - 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10f, y, 0));
        // Drains whatever the swipe posted, such as a toast or the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        // The latest dialog must be the support-library AlertDialog, or the cast below fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String played(ListView list, int position, String extra) {
        // A null view still reaches the item click listener for that position; the started
        // intent's extra tells which playback mode was chosen.
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void downloadsTabListsNewestFirstAndPlaysEachKind() {
        ListView list = downloadsTab();
        assertEquals("Downloaded Videos", activity.mTvTitle.getText().toString());
        // Newest first: the pending 5001 row, stored second, appears at position 0.
        assertEquals(2, list.getChildCount());
        assertEquals("Kickflip contest", ((TextView) list.getChildAt(0).findViewById(R.id.filename)).getText().toString());
        assertEquals("Pending", ((TextView) list.getChildAt(0).findViewById(R.id.persentage)).getText().toString());
        // The finished row hides its progress area.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.linerProgressUpdate).getVisibility());
        // A pending row streams from its URL, while a finished one plays locally by VIDEOID.
        assertEquals("http://localhost:18080/videos/5001.mp4", played(list, 0, "URL"));
        assertEquals("4001", played(list, 1, "VIDEOID"));
    }

    @Test
    public void swipeDeletesFinishedDownloadButNotPendingOne() {
        ListView list = downloadsTab();
        // Swiping the pending row must toast a refusal and open no dialog.
        swipe(list, 0);
        assertEquals("Video can't delete during downloading.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        swipe(list, 1);
        // The finished row stays slid left while the dialog is open; a negative answer keeps both
        // rows in the database.
        assertTrue(list.getChildAt(1).getTranslationX() < 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Database_helper.getInstance(app).downloads().size());

        swipe(list, 1);
        // The positive answer removes 4001 from both the database and the adapter, leaving only
        // 5001.
        answer(DialogInterface.BUTTON_POSITIVE);
        List<DataList> rows = Database_helper.getInstance(app).downloads();
        assertEquals(1, rows.size());
        assertEquals("5001", rows.get(0).getVIDEOID());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void playlistListsUploadersAndPlaysTheirDownloadedFiles() {
        ListView uploaders = playlistTab();
        // Three rows from two uploaders give two playlist entries; uploader 3001, at position 1,
        // has one finished and one pending video.
        assertEquals(2, uploaders.getAdapter().getCount());
        assertEquals("John Roe", ((TextView) uploaders.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
        uploaders.performItemClick(null, 1, 0);
        ListView videos = list();
        // Only the uploader's finished video is listed, with imageView3 hidden, and it plays
        // locally by id.
        assertEquals(1, videos.getAdapter().getCount());
        View row = videos.getChildAt(0);
        assertEquals("Mountain hike", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageView3).getVisibility());
        assertEquals("6001", played(videos, 0, "VIDEOID"));
    }

    @Test
    public void playlistSwipeDeletesAllOfTheUploadersRowsUnlessOneDownloads() {
        ListView uploaders = playlistTab();
        // A static field read by the app: naming uploader 3001 marks that playlist as downloading,
        // so the swipe is refused and the row slides back to zero translation.
        DownloadManager.DOWNLOADING_USERID = "3001";
        swipe(uploaders, 1);
        assertEquals("Playlist can't delete during downloading video of this Playlist.", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, uploaders.getChildAt(1).getTranslationX(), 0.1f);

        // Any other value lets the swipe through. A positive answer removes both of uploader
        // 3001's rows, the pending one included, leaving only 4001.
        DownloadManager.DOWNLOADING_USERID = "complete";
        swipe(uploaders, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        List<DataList> rows = Database_helper.getInstance(app).downloads();
        assertEquals(1, rows.size());
        assertEquals("4001", rows.get(0).getVIDEOID());
        assertEquals(1, uploaders.getAdapter().getCount());
    }
}
