/*
 * Checks the video player activity and the three rows of the Settings tab. The player is built
 * with one string extra. A URL extra makes it stream that address, a VIDEOID extra makes it play
 * the file named after the id in the public Downloads folder, and a media error must toast and
 * finish. The Settings rows must start a store page, a share chooser and a mail intent, falling
 * back to a web page or a toast when no app handles the first choice.
 */
package com.lantafen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.lantafen.activity.MainActivity;
import com.lantafen.activity.VideoPlayer;
import com.sk.downloader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player, and the Settings tab's three rows. */
public class PlayerAndSettingsTest extends AppTest {

    private static VideoPlayer play(String extra, String value) {
        // Builds and sets up the player with exactly one string extra, which selects between
        // streaming and local playback.
        return Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtra(extra, value)).setup().get();
    }

    private static ShadowVideoView video(VideoPlayer player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView1));
    }

    @Test
    public void playerStreamsUrlOrPlaysDownloadedFile() {
        assertEquals("http://localhost:18080/videos/4001.mp4", video(play("URL", "http://localhost:18080/videos/4001.mp4")).getVideoURIString());
        ShadowVideoView offline = video(play("VIDEOID", "4001"));
        // A VIDEOID of 4001 must map to 4001.mp4 in the public Downloads directory, and playback
        // must already be started.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/4001.mp4", offline.getVideoPath());
        assertEquals(ShadowVideoView.START, offline.getCurrentVideoState());
    }

    @Test
    public void mediaErrorToastsAndFinishes() {
        VideoPlayer player = play("URL", "http://localhost:18080/videos/missing.mp4");
        // Calls the player's error listener directly with the server-died code; it must turn the
        // code into a readable toast and close the player.
        video(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("server connection died", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    private MainActivity settings() {
        MainActivity activity = signedInMain();
        activity.findViewById(R.id.relSettings).performClick();
        // Drains the main looper so the Settings fragment is attached before its rows are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsRowsRateShareAndMail() {
        MainActivity activity = settings();
        activity.findViewById(R.id.relRateApp).performClick();
        assertEquals("market://details?id=com.sk.downloader", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.relTellAFriend).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text must contain the store
        // page address.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.sk.downloader"));
        activity.findViewById(R.id.relSupport).performClick();
        Uri mail = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("mailto", mail.getScheme());
        assertTrue(mail.toString().startsWith("mailto:support@downloader.example"));
    }

    @Test
    public void rateAndSupportWithoutAStoreOrMailApp() {
        MainActivity activity = settings();
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // being recorded, so the rows can detect that no store or mail app exists.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sk.downloader"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web form of the store page resolves, to a fake browser entry. Rating must
        // therefore fall back to it, while the mail row, with nothing to resolve it, must toast
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.relRateApp).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.relSupport).performClick();
        assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());
    }
}
