/*
 * Runs AlbumCameraNew's pick and crop flows end to end in Robolectric. Each test calls AlbumHead
 * or AlbumPhoto, takes the activity started for a result, answers it with a content URI of a file
 * it wrote, and reads the event sent to the script side from the log. Gallery resolves URIs under
 * authority media to file paths, and Documents resolves URIs under documents to no path.
 * ImageSaverTest reuses lastEvent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the host's parts: the gallery (a provider for authority media), the
 * picker's and the crop app's results. Events are read from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppActivityTest {
    /**
     * Shadow of the activity built in setUp; it records started intents and feeds results back.
     */
    private ShadowActivity shadow;

    /** The gallery: a picked URI's path is the file's own path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // One row whose data column is the URI's path; for URIs built by pick, that is the
            // file's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only the ending of the path picks the MIME type, so big.gif is reported as image/gif
            // whatever its bytes are.
            return uri.getPath().endsWith(".gif") ? "image/gif" : "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A provider with no data column, as newer storage has. */
    public static class Documents extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // An empty cursor whose only column is the display name.
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        }
    }

    @Before
    public void setUp() {
        // Makes public folders such as Pictures and DCIM resolve inside the test's external
        // storage, where the test can create and read files.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(Gallery.class, "media");
        Robolectric.setupContentProvider(Documents.class, "documents");
        // setup runs onCreate, so AlbumCameraNew and ImageSaver hold this activity before any test
        // calls them.
        shadow = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        // Clears log lines from startup, so lastEvent sees only the test's own events.
        ShadowLog.clear();
    }

    /** The last event sent to the script side, as [name, data]. */
    static JSONArray lastEvent() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        // Only the newest log line counts; earlier events stay in the log.
        String script = logs.get(logs.size() - 1).msg;
        // Strips the call around the two quoted arguments: Bridge.Emit("OnPhotosFailed", "1010")
        // becomes ["OnPhotosFailed", "1010"], a JSON array.
        return new JSONArray("[" + script.substring("Bridge.Emit(".length(), script.length() - 1) + "]");
    }

    private Intent startedFor(int requestCode) {
        // Runs pending main-looper work first, then checks that the next activity started for a
        // result carries the expected request code.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** A picked file in the gallery: a JPEG, or a GIF of the given size. */
    private static File picture(String name, int gifBytes) throws IOException {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), gifBytes);
    }

    private static File write(File file, int gifBytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (file.getName().endsWith(".gif")) {
                // A GIF is gifBytes zero bytes, used only for its length; any other name gets a
                // real 8 by 8 JPEG.
                out.write(new byte[gifBytes]);
            } else {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }

    private void pick(Intent pickIntent, File file) {
        pick(pickIntent, "media", file);
    }

    private void pick(Intent pickIntent, String authority, File file) {
        // The absolute path starts with a slash, so it becomes the URI's path under the given
        // authority.
        Uri uri = Uri.parse("content://" + authority + file.getAbsolutePath());
        // Answers the pick as the picker would: OK, with the URI as the result's data.
        shadow.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void startsAndCropsAPickedHeadPicture() throws Exception {
        AlbumCameraNew.AlbumHead(512, "head.jpg");
        Intent pickIntent = startedFor(1001);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());

        pick(pickIntent, picture("picked.jpg", 0));
        // After a head pick, the test expects a crop to start next, with request code 1006.
        Intent crop = startedFor(1006);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both the crop's input and its output URI must come from the app's file provider.
        assertEquals("org.cocos2dx.javascript.fileProvider", output.getAuthority());
        assertEquals("org.cocos2dx.javascript.fileProvider", crop.getData().getAuthority());

        // The crop app writes its result into the output file.
        File cropFile = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "org.cocos2dx.javascript/head.jpg"), 0);
        // The crop result carries no data, so the event's path must be the file written above.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        JSONArray event = lastEvent();
        assertEquals("OnHeadCropSuccess", event.getString(0));
        JSONObject files = new JSONObject(event.getString(1));
        // Key "0" holds the cropped file's path, and "Compress-0" holds a file that must exist
        // afterwards.
        assertEquals(cropFile.getAbsolutePath(), files.getString("0"));
        assertTrue(new File(files.getString("Compress-0")).isFile());
    }

    @Test
    public void headPictureReportsACancelledPickAPictureWithNoPathAndATooBigGif() throws Exception {
        AlbumCameraNew.AlbumHead(512, "head.jpg");
        // A cancelled pick with no intent must give OnSelectHeadFailed with code "0".
        shadow.receiveResult(startedFor(1001), Activity.RESULT_CANCELED, null);
        assertEquals("[\"OnSelectHeadFailed\",\"0\"]", lastEvent().toString());

        AlbumCameraNew.AlbumHead(512, "head.jpg");
        // The documents authority gives no data column, which the test expects to end as
        // OnHeadCropFailed "1001".
        pick(startedFor(1001), "documents", picture("nopath.jpg", 0));
        assertEquals("[\"OnHeadCropFailed\",\"1001\"]", lastEvent().toString());

        AlbumCameraNew.AlbumHead(16, "head.jpg");
        // With size 16, a GIF of 257 bytes, one more than 16 times 16, must fail with "1010".
        pick(startedFor(1001), picture("big.gif", 16 * 16 + 1));
        assertEquals("[\"OnHeadCropFailed\",\"1010\"]", lastEvent().toString());
    }

    @Test
    public void photoReportsAPickedPathAndATooBigGif() throws Exception {
        File picked = picture("photo.jpg", 0);
        AlbumCameraNew.AlbumPhoto(512);
        // A photo pick takes no crop step: the event's key "0" is the picked file's own path.
        pick(startedFor(1002), picked);
        JSONArray event = lastEvent();
        assertEquals("OnPhotosSuccess", event.getString(0));
        assertEquals(picked.getAbsolutePath(), new JSONObject(event.getString(1)).getString("0"));

        AlbumCameraNew.AlbumPhoto(16);
        pick(startedFor(1002), picture("big.gif", 16 * 16 + 1));
        assertEquals("[\"OnPhotosFailed\",\"1010\"]", lastEvent().toString());
    }
}
