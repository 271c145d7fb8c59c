/*
 * Drives ImageSaver's three save paths in Robolectric: a URL download served by a local HTTP
 * server, a base64 image string, and a direct bitmap save. Events are read with
 * AppActivityTest.lastEvent. URL saves report later, so awaitEvent polls for them, while data
 * saves are checked at once. Saved files are expected in the public DCIM folder.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {
    /**
     * A real 4 by 4 PNG, which the tests serve over HTTP and encode as base64.
     */
    private static final byte[] PNG = png();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // DCIM must exist for saves to succeed; its subfolder gone is never made, which gives the
        // failing saves.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.clear();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File dcim(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    /** Idles the main looper until the download's posts have sent an event. */
    private static JSONArray awaitEvent() throws Exception {
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds in all, before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any line under the bridge tag means an event arrived; setUp and the test clear the
            // log before each save.
            if (!ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).isEmpty()) {
                return AppActivityTest.lastEvent();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event");
    }

    @Test
    public void savesFromUrlReportsAFailedDownloadOrSaveAndShutsDown() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ImageSaver.saveImageByUrl(base + "/a.png", "url.jpg");
            JSONArray saved = awaitEvent();
            assertEquals("OnSaveImageSuccess", saved.getString(0));
            // A URL save's event carries the URL, not the file name.
            assertEquals(base + "/a.png", saved.getString(1));
            assertTrue(dcim("url.jpg").isFile());
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The last broadcast must be a media scanner scan request.
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

            ShadowLog.clear();
            // No context serves /missing.png, so the server answers 404 and the save must fail.
            ImageSaver.saveImageByUrl(base + "/missing.png", "missing.jpg");
            JSONArray failed = awaitEvent();
            assertEquals("OnSaveImageFaile", failed.getString(0));
            assertEquals(base + "/missing.png", failed.getString(1));

            // The download works, but its folder is missing.
            ShadowLog.clear();
            ImageSaver.saveImageByUrl(base + "/a.png", "gone/url.jpg");
            assertEquals("OnSaveImageFaile", awaitEvent().getString(0));
        } finally {
            server.stop(0);
        }

        ImageSaver.shutdown();
        // After shutdown, a new URL save must be refused with RejectedExecutionException.
        assertThrows(RejectedExecutionException.class, () -> ImageSaver.saveImageByUrl(base + "/a.png", "late.jpg"));
    }

    @Test
    public void savesFromDataAndReportsDataThatIsNoImageAndAMissingFolder() throws Exception {
        ImageSaver.saveImageByData("data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP), "shot.jpg");
        // This is checked without polling, so a data save must send its event before returning;
        // the event carries the file name.
        assertEquals("[\"OnSaveImageSuccess\",\"shot.jpg\"]", AppActivityTest.lastEvent().toString());
        assertTrue(dcim("shot.jpg").isFile());

        // An empty string holds no image, so the save fails and the event names the file.
        ImageSaver.saveImageByData("", "empty.jpg");
        assertEquals("[\"OnSaveImageFaile\",\"empty.jpg\"]", AppActivityTest.lastEvent().toString());

        // Here the data lacks the data: prefix and the folder gone does not exist; the test
        // expects a failure naming the file.
        ImageSaver.saveImageByData(Base64.encodeToString(PNG, Base64.NO_WRAP), "gone/shot.jpg");
        JSONArray failed = AppActivityTest.lastEvent();
        assertEquals("OnSaveImageFaile", failed.getString(0));
        assertEquals("gone/shot.jpg", failed.getString(1));
    }

    @Test
    public void refusesANameThatClimbsOutOfDcim() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A name with .. would reach outside DCIM, so saveBitmapToGallery must throw.
        assertThrows(RuntimeException.class, () -> ImageSaver.saveBitmapToGallery(bitmap, "../out.jpg"));
    }
}
