/*
 * Drives a whole download. tapDownload opens the user's video list and taps the first row's
 * download button. It then checks the pending row, the badge and the started service intent. Each
 * test starts DownloadManager with that intent itself, since Robolectric only records started
 * services. The three cases differ in free space and in the video URL.
 */
package com.lantafen;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.DataManager;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.DataBase.DownloadManager;
import com.lantafen.activity.MainActivity;
import com.sk.downloader.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download button, the service's run and its reply, with enough and too little space. */
public class DownloadTest extends AppTest {

    /**
     * Set by tapDownload, which every test calls first.
     */
    private MainActivity activity;

    /** Taps the download button of the first of the user's own videos; gives the service's intent. */
    private Intent tapDownload(int freeBlocks) {
        // Registers the external storage's size for StatFs: 1000000 blocks, with freeBlocks both
        // free and available. 262144 leaves room for the video; 0 leaves none.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, freeBlocks, freeBlocks);
        activity = signedInMain();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.relHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView videos = activity.findViewById(R.id.listView1);
        // Waits for one row, which appears once the Graph reply for the user's videos has arrived.
        waitUntil(() -> videos.getAdapter().getCount() == 1);
        // A freshly built row shows imageView3, the download button, until it is tapped.
        View download = videos.getAdapter().getView(0, null, videos).findViewById(R.id.imageView3);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertEquals(View.GONE, download.getVisibility());
        // A row built again after the tap also hides the button, so the state lives in the
        // adapter's data and not only in the old view.
        assertEquals(View.GONE, videos.getAdapter().getView(0, null, videos).findViewById(R.id.imageView3).getVisibility());
        // The tap itself stores a row with FLAG "0", before any download runs.
        List<DataList> rows = Database_helper.getInstance(app).downloads();
        assertEquals("0", rows.get(0).getFLAG());
        // The badge counts the queued download.
        assertEquals("1", activity.mTvCount.getText().toString());
        assertEquals(View.VISIBLE, activity.mTvCount.getVisibility());
        // Recorded, not run: each test starts the service from this intent, sometimes after
        // changing its extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static File file(String videoId) {
        // Where the service is expected to save video 4001: the public Downloads folder, with the
        // video id as the file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoId + ".mp4");
    }

    @Test
    public void downloadSavesTheFileAndMarksTheRowFinished() {
        Intent intent = tapDownload(262144);
        // Switches to the downloads list, whose only row is the pending video.
        activity.findViewById(R.id.relDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView downloads = activity.findViewById(R.id.listView1);
        assertEquals(1, downloads.getChildCount());
        View row = downloads.getChildAt(0);
        assertEquals("Pending", ((android.widget.TextView) row.findViewById(R.id.persentage)).getText().toString());
        // the progress of a video that the list lacks changes no row
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("progressbarupdate").putExtra("viewid", "4002").putExtra("value", "101"));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the still-pending row asks the player for the stream URL, not a local file.
        downloads.performItemClick(row, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("URL"));

        // Runs the service's command with the captured intent; the test then waits for
        // DataManager.count to drop back to 0.
        Robolectric.buildService(DownloadManager.class, intent).create().startCommand(0, 1);
        waitUntil(() -> DataManager.count == 0);
        // The saved file holds the full served body.
        assertEquals(VIDEO_BYTES, file("4001").length());
        assertEquals("1", Database_helper.getInstance(app).downloads().get(0).getFLAG());
        assertEquals(View.GONE, activity.mTvCount.getVisibility());
        // The row view kept from before the run was updated in place: the bar is full and the
        // progress area is hidden.
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.linerProgressUpdate).getVisibility());
    }

    @Test
    public void failedDownloadAnswersAndKeepsTheRowPending() {
        // The same intent, but its source now points at a 404 path on the media server.
        Intent intent = tapDownload(262144).putExtra("VIDEOSCR", "http://localhost:18080/missing.mp4");
        Robolectric.buildService(DownloadManager.class, intent).create().startCommand(0, 1);
        waitUntil(() -> DataManager.count == 0);
        assertFalse(file("4001").exists());
        assertEquals("0", Database_helper.getInstance(app).downloads().get(0).getFLAG());
        // The badge clears even though the download failed.
        assertEquals(View.GONE, activity.mTvCount.getVisibility());
    }

    @Test
    public void tooLittleSpaceKeepsTheRowPendingAndCountsOnce() {
        // With no free blocks, the service's free-space check refuses the video.
        Intent intent = tapDownload(0);
        Robolectric.buildService(DownloadManager.class, intent).create().startCommand(0, 1);
        // The refusal shows as a toast, which this waits for.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Insufficent Space Please Delete DATA", ShadowToast.getTextOfLatestToast());
        assertFalse(file("4001").exists());
        assertEquals("0", Database_helper.getInstance(app).downloads().get(0).getFLAG());
        // Back at 0 and not below, even though the download never ran.
        assertEquals(0, DataManager.count);
        assertEquals(View.GONE, activity.mTvCount.getVisibility());
        // The service leaves this marker even when it refuses to download.
        assertEquals("complete", DownloadManager.DOWNLOADING_USERID);
    }
}
