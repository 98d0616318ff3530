/*
 * Checks TopExceptionHandler's file, post and chaining by calling uncaughtException directly. Also
 * checks ImageLoader's placeholder, scaling and static cache, and how it handles failed or
 * superseded loads. The image tests fetch from the media server set up in AppTest, waiting through
 * waitUntil for the worker threads.
 */
package com.lantafen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantafen.activity.MainActivity;
import com.lantafen.activity.VideoPlayer;
import com.lantafen.utils.ImageLoader;
import com.lantafen.utils.TopExceptionHandler;
import com.sk.downloader.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports, and pictures loaded into ImageViews. */
public class CrashAndImagesTest extends AppTest {

    @After
    public void removeHandler() {
        // VideoPlayer installs a TopExceptionHandler as the process default; clearing it keeps one
        // test's handler out of later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static String read(File file) throws Exception {
        // A file that doesn't exist reads as empty, so the contains checks fail with an assertion
        // instead of an exception.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void activityHandlerPostsTheReportThenRunsThePreviousHandler() throws Exception {
        final AtomicReference<Throwable> previous = new AtomicReference<>();
        // Recorder for the handler that must be chained to; it is the default when VideoPlayer
        // builds its own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.set(e));
        Robolectric.buildActivity(VideoPlayer.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof TopExceptionHandler);
        // A unique message, so an older report in crashes.txt can't satisfy the check.
        RuntimeException crash = new RuntimeException("crash-" + System.nanoTime());
        // Called directly on the test thread, so the post and its wait of up to 10 seconds happen
        // before the assertions.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertTrue(read(new File("target/backend/crashes.txt")).contains(crash.getMessage()));
        // The same object must reach the earlier handler, not a copy or a wrapper.
        assertSame(crash, previous.get());
    }

    @Test
    public void reportIsWrittenToTheGivenFile() throws Exception {
        File file = File.createTempFile("crash", ".txt");
        VideoPlayer activity = Robolectric.buildActivity(VideoPlayer.class).setup().get();
        // The post target isn't one of the test servers, so its failure is swallowed. The file is
        // written before the post is tried in any case.
        new TopExceptionHandler(file.getPath(), "http://backend.example/crash.php", activity)
                .uncaughtException(Thread.currentThread(), new IllegalStateException("written"));
        String report = read(file);
        assertTrue(report.contains("java.lang.IllegalStateException: written"));
        // The class name comes from the stack trace, since the exception is created in this test
        // method; the header line names VideoPlayer.
        assertTrue(report.contains("CrashAndImagesTest"));
    }

    @Test
    public void toolbarShowsTheUsersPicture() {
        final MainActivity activity = signedInMain();
        // Done once the loaded bitmap has replaced the placeholder in the toolbar's left image.
        waitUntil(() -> activity.mIvLeft.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void pictureIsScaledToTheRequestedSizeAndCached() {
        ImageLoader loader = new ImageLoader(app, R.mipmap.tranparent);
        final ImageView view = new ImageView(app);
        final ProgressBar progress = new ProgressBar(app);
        loader.DisplayImage("http://localhost:18080/pictures/scaled.png", view, 20, progress);
        // The placeholder is set synchronously, before any network work.
        assertEquals(R.mipmap.tranparent, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar goes only once the bitmap is posted, so after this wait the view holds
        // it.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // 48 px halves to 24, which is still at least 20; 12 would not be
        assertEquals(24, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        ImageView again = new ImageView(app);
        // A fresh loader for the same URL and size hits the static cache and sets the bitmap
        // within this call, with no waiting.
        new ImageLoader(app, R.mipmap.tranparent).DisplayImage("http://localhost:18080/pictures/scaled.png", again, 20, new ProgressBar(app));
        assertTrue(again.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void failedOrReplacedPictureKeepsThePlaceholder() {
        ImageLoader loader = new ImageLoader(app, R.mipmap.tranparent);
        final ImageView view = new ImageView(app);
        final ProgressBar progress = new ProgressBar(app);
        // The server answers 404, so load returns null.
        loader.DisplayImage("http://localhost:18080/missing.png", view, 20, progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(R.mipmap.tranparent, shadowOf(view.getDrawable()).getCreatedFromResId());

        final ProgressBar replaced = new ProgressBar(app);
        // old.png would load, but the next call gives the view a new URL before it arrives.
        loader.DisplayImage("http://localhost:18080/pictures/old.png", view, 20, replaced);
        loader.DisplayImage("http://localhost:18080/missing2.png", view, 20, progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        try {
            // Gives old.png's load time to post its result; the idle below then runs it, and the
            // stale check drops it.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.tranparent, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
