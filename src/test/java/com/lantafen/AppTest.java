/*
 * Abstract Robolectric base whose @Before prepares each test. It starts BackendServer and a local
 * HTTP server once per JVM, resets the static state the app keeps between runs, and readies
 * storage. Subclasses then use waitUntil to let background threads finish, giveDeviceId for
 * DeviceToken, and signedInMain to open MainActivity signed in.
 */
package com.lantafen;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.lantafen.DataBase.DataManager;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.DataBase.DownloadManager;
import com.lantafen.activity.MainActivity;
import com.lantafen.utils.AppSession;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the backend stand-in and a media server (videos and pictures of stubs/graph.json,
 * at localhost:18080) listen; the app's singletons start afresh; the device has mounted storage,
 * the storage permission and a network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Size of every served video: over 1 MB, so that the service's free-space check counts it. */
    protected static final int VIDEO_BYTES = 1536 * 1024;
    /**
     * Static, so the server started by the first test serves all later ones.
     */
    private static HttpServer media;

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        BackendServer.startIfNeeded();
        startMedia();
        app = RuntimeEnvironment.getApplication();
        // Statics left by an earlier test are reset by reflection, because the classes expose no
        // way to clear them.
        setStatic(Database_helper.class, "hp", null);
        setStatic(DataManager.class, "dataManager", null);
        // Tests assert on these two values, so each must start from its initial value.
        DataManager.count = 0;
        DownloadManager.DOWNLOADING_USERID = null;
        // There is no current token until signedInMain sets one.
        AccessToken.setCurrentAccessToken(null);
        // Mounted storage and the write permission let downloads get as far as the file write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static synchronized void startMedia() throws Exception {
        if (media != null) {
            return;
        }
        // Every /pictures/ path serves this one PNG, so any picture name in the tests loads the
        // same image.
        final byte[] picture = Files.readAllBytes(new File("src/main/res/mipmap-mdpi/tabone.png").toPath());
        // Fixed loopback port 18080, the port named in the tests' picture and video URLs.
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /videos/ paths get VIDEO_BYTES zero bytes, /pictures/ paths get the PNG, and
            // anything else gets a 404.
            byte[] body = path.startsWith("/videos/") ? new byte[VIDEO_BYTES] : path.startsWith("/pictures/") ? picture : null;
            if (body == null) {
                // A length of -1 sends no body; clients reading such a URL get an error, as for
                // any 404.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        media.start();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, giving background work time, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fails after 15 seconds. idle runs whatever the workers posted to the main looper, and
        // the short sleep gives them time between checks.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void giveDeviceId() {
        // Gives ANDROID_ID a value, so DeviceToken reports Success rather than Fail.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    /** MainActivity as it opens after a sign-in as the Graph's /me user. */
    protected MainActivity signedInMain() {
        // Writes the preferences a finished sign-in leaves behind, with a picture URL on the media
        // server.
        AppSession session = AppSession.getInstance(app);
        session.setHasLoging(true);
        session.setUserFullName("Jane Doe");
        session.setImageUrl("http://localhost:18080/pictures/jane.png");
        // Sets a current token, which getVideos hands to every Graph request.
        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        // setup takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
