/*
 * Lets script code pick one gallery image either as an avatar, which still images reach after
 * being copied and cropped to a square, or as a plain photo, and answers through Bridge events
 * whose JSON payload keeps a file path under key "0". init must store the activity first.
 * AlbumHead and AlbumPhoto set a size limit and open the picker; the host activity has to forward
 * its results to onActivityResult, which routes by request code. GIFs are only size-checked and
 * their path returned, and the crop screen's output comes back through the same dispatcher.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lib.general.Bridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumCameraNew {
    // 常量定义
    private static final int REQUEST_STORAGE_PERMISSION = 1003;
    /**
     * Request codes passed to startActivityForResult; onActivityResult routes on 1001, 1002 and
     * 1006, and 1003 only tags the permission request.
     */
    private static final int REQUEST_IMAGE_PICK = 1001;
    private static final int REQUEST_IMAGE_CROP = 1006;
    private static final int REQUEST_IMAGE_PICK_PHOTO = 1002;
    /**
     * Not a request code: sent as the failure payload "1010" when a GIF is larger than
     * maxFileSize.
     */
    private static final int REQUEST_IMAGE_GIF_MAXSIZE = 1010;


    private static int readBufferSize = 1024; // 读取缓冲区大小（字节）
    /**
     * Set by init; the picker, result and copy methods all dereference it.
     */
    private static Cocos2dxActivity activity;
    /**
     * AlbumHead and AlbumPhoto overwrite it with the square of their argument, e.g. 512 gives
     * 262144 bytes; arguments above 46340 overflow int. Only the GIF paths compare against it.
     */
    private static int maxFileSize = 256 * 1024; // 最大允许文件大小（字节）
    /**
     * Set only by AlbumHead, used by CropHead as the crop output and read back when the crop
     * result arrives.
     */
    private static File sCropFile; // 裁剪后的文件
    private static String curName = ""; // 当前文件名


    /**
     * 获取文件路径
     * @param fileName 文件名
     * @return 文件对象
     */
    private static File PhotoFile(String fileName) {
        // The folder is named after the package and sits under the public Pictures directory; it
        // is created when absent.
        File dirFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName() + "/"
        );

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File outFile = resolveInDir(dirFile, fileName);
        // Any file already at this name is deleted, so the next crop writes a fresh file.
        if (outFile.exists()) {
            outFile.delete();
        }

        return outFile;
    }

    /**
     * Rejects any name whose canonical path is not strictly inside dir, e.g. "../x.jpg" resolves
     * into the parent and throws IllegalArgumentException; the appended separator keeps dir itself
     * and sibling folders sharing its prefix out.
     */
    private static File resolveInDir(File dir, String fileName) {
        File outFile = new File(dir, fileName);
        try {
            if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
        } catch (IOException e) {
            // A failure to canonicalize is wrapped so callers see only IllegalArgumentException.
            throw new IllegalArgumentException("Invalid file name: " + fileName, e);
        }
        return outFile;
    }

    /**
     * 保存Bitmap到文件
     * @param sourceFile 源文件
     * @param limitSize 图片是否要有最大限制
     * @return 文件绝对路径
     */
    public static String SaveBitmap(File sourceFile, boolean limitSize) {
        // Decodes sourceFile and rewrites it as JPEG into the img folder of the writable path,
        // keeping the source name, and returns the new absolute path; an IOException while reading
        // or writing yields an empty string instead.
        try {
            // 创建缓存目录
            File cacheDir = new File(Cocos2dxHelper.getWritablePath() + "/img");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // 创建目标文件
            File outputFile = new File(cacheDir.getAbsolutePath(), sourceFile.getName());
            if (outputFile.exists()) {
                outputFile.delete();
            }

            // 从URI获取Bitmap
            Uri uri = Uri.fromFile(sourceFile);
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // 准备输出流
            OutputStream outputStream = new FileOutputStream(outputFile);
            // If the source does not decode, the output stays an empty file and its path is still
            // returned.
            if (bitmap != null) {
                int quality = 100;
                if (limitSize) {
                    // 计算压缩质量
                    int maxPixels = 2048 * 2048;
                    // Quality shrinks with the pixel count above the 2048×2048 cap: a 4096×4096
                    // image gives ratio 0.25 and quality 25, while anything at or under the cap
                    // keeps 100.
                    int currentPixels = bitmap.getHeight() * bitmap.getWidth();
                    float ratio = (float) (maxPixels / (double) currentPixels);

                    if (ratio < 1) {
                        quality = (int) (ratio * 100);
                        // Truncation can reach 0 for very large images and is raised to 1, e.g.
                        // 30000×30000 gives ratio about 0.0047 and quality 1.
                        if (quality == 0) {
                            quality = 1;
                        }
                    }
                }

                // 按计算出的质量压缩写入
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                // Pixel memory is freed at once; the bitmap must not be touched after this.
                bitmap.recycle();
            }

            outputStream.flush();
            outputStream.close();
            return outputFile.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the DATA column for content URIs and returns the first row's value; other schemes,
     * including file, an empty cursor or any exception give null.
     */
    public static String GetFilePathFromUri(Uri uri, ContentResolver contentResolver) {
        // 请求读取 URI 权限
        grantUriPermissions(uri);

        try {
            // try-with-resources closes the cursor whether or not a row is found, and a null
            // cursor is skipped.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 尝试直接从媒体库获取文件路径
                try (Cursor cursor = contentResolver.query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null)) {

                    // The column value itself can be null and is returned as is.
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        return cursor.getString(columnIndex);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AlbumCameraNew", "Get file path from URI failed: " + e.getMessage());
        }

        // 无法获取文件路径
        return null;
    }

    /**
     * Grants this app read and write access to the URI, then asks to persist the grant; a
     * SecurityException from either call is only logged, and if the first throws, the second is
     * skipped.
     */
    private static void grantUriPermissions(Uri uri) {
        try {
            // 请求读取 URI 权限
            activity.grantUriPermission(
                    activity.getPackageName(),
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );

            // 请求持久的读写权限
            activity.getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        } catch (SecurityException e) {
            Log.e("AlbumCameraNew", "Grant permission failed: " + e.getMessage());
        }
    }

    /**
     * 获取图片的 MIME 类型
     * @param uri 图片的 URI
     * @return MIME 类型
     */
    private static String getMimeType(Uri uri) {
        // A resolver with no type falls back to image/jpeg, so unknown types take the still-image
        // path.
        String mimeType = activity.getContentResolver().getType(uri);
        return mimeType != null ? mimeType : "image/jpeg"; // 默认返回 jpeg
    }

    public static void init(Cocos2dxActivity context) {
        // Must run before AlbumHead, AlbumPhoto or onActivityResult, since their main paths read
        // activity.
        activity = context;
    }

    /**
     * 处理从相册返回的结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的数据
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not listed are ignored, so the host can forward every result unfiltered.
        switch (requestCode) {
            case REQUEST_IMAGE_PICK:
                // RESULT_OK without a data URI sends no event; any other result sends
                // OnSelectHeadFailed with the code, e.g. "0" for a cancel.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        try {
                            String mimeType = getMimeType(selectedImageUri);
                            // Only an exact image/gif type takes the GIF path; everything else,
                            // including the jpeg default, goes to copying and cropping.
                            if ("image/gif".equals(mimeType)) {
                                processGifImage(selectedImageUri);
                            } else {
                                processStaticImage(selectedImageUri);
                            }
                        } catch (Exception e) {
                            Log.e("AlbumCameraNew", "Error processing image: " + e.getMessage());
                        }
                    }
                } else {
                    Bridge.obj().Emit("OnSelectHeadFailed", String.valueOf(resultCode));
                }
                break;

            case REQUEST_IMAGE_PICK_PHOTO:
                // Unlike the avatar branch, a result other than RESULT_OK sends no event here.
                if (resultCode == Activity.RESULT_OK){
                    Uri selectedImageUri = data.getData();
                    try {
                        String mimeType = getMimeType(selectedImageUri);
                        if ("image/gif".equals(mimeType)) {
                            processGifImagePhoto(selectedImageUri);
                        } else {
                            processStaticImagePhoto(selectedImageUri);
                        }
                    } catch (Exception e) {
                        Log.e("AlbumCameraNew", "Error processing image: " + e.getMessage());
                    }
                }
                break;

            case REQUEST_IMAGE_CROP:
                // resultCode is not consulted: every crop result sends OnHeadCropSuccess with the
                // crop file under "0" and, under "Compress-0", a copy whose JPEG quality drops for
                // crops above 2048×2048 pixels, or an empty string if that copy failed.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("0", sCropFile.getAbsolutePath());
                    String filePath = SaveBitmap(sCropFile, true);
                    jsonObject.put("Compress-0", filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bridge.obj().Emit("OnHeadCropSuccess", jsonObject.toString());
                break;
        }
    }

    /**
     * 处理GIF图片的选择
     * @param data
     */
    private static void processGifImage(Uri data) {
        // The whole GIF is read into memory only to measure it against maxFileSize; the success
        // payload carries the media store path, not the bytes, and that path may be null.
        try {
            // 直接读取原始数据
            InputStream inputStream = activity.getContentResolver().openInputStream(data);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[readBufferSize];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();

            byte[] gifByteArray = byteArrayOutputStream.toByteArray();
            // Only strictly larger files fail: with maxFileSize 262144, a file of exactly 262144
            // bytes passes.
            if (gifByteArray.length > maxFileSize) {
                Bridge.obj().Emit("OnHeadCropFailed", String.valueOf(REQUEST_IMAGE_GIF_MAXSIZE));
                return;
            }

            // 使用 JSONObject 构建 JSON 结构
            JSONObject jsonObject = new JSONObject();
            String filePath = GetFilePathFromUri(data, activity.getContentResolver());
            jsonObject.put("0", filePath);

            Bridge.obj().Emit("OnHeadCropSuccess", jsonObject.toString());
        } catch (Exception e) {
            // Read errors are only logged, so the script side receives no event for them.
            Log.e("AlbumCameraNew", "Error processing GIF: " + e.getMessage());
        }
    }

    /**
     * 处理JPG图片的选择
     * @param data 图片的 URI
     */
    private static void processStaticImage(Uri data) {
        // Copies the picked image at full quality into the writable folder, then crops that copy
        // through FileProvider. With no file path for the pick, or no copy, failure code 1001 is
        // emitted.
        try {
            // A null path makes new File throw NullPointerException, which reaches the failure
            // branch below.
            String img = GetFilePathFromUri(data, activity.getContentResolver());
            File bitmapFile = new File(SaveBitmap(new File(img), false));

            // The authority is the package name plus ".fileProvider" and must match a provider
            // declared by the app; a file outside its configured paths throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileProvider",
                    bitmapFile
            );

            // CropHead writes into sCropFile, so this depends on AlbumHead having set it in the
            // same flow.
            CropHead(fileUri);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            Bridge.obj().Emit("OnHeadCropFailed", String.valueOf(REQUEST_IMAGE_PICK));
        }
    }


    /**
     * 处理GIF图片的选择
     * @param data
     */
    private static void processGifImagePhoto(Uri data) {
        // Same in-memory size check and path lookup as processGifImage, but reports through
        // OnPhotosFailed and OnPhotosSuccess.
        try {
            // 直接读取原始数据
            InputStream inputStream = activity.getContentResolver().openInputStream(data);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[readBufferSize];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();

            byte[] gifByteArray = byteArrayOutputStream.toByteArray();
            if (gifByteArray.length > maxFileSize) {
                Bridge.obj().Emit("OnPhotosFailed", String.valueOf(REQUEST_IMAGE_GIF_MAXSIZE));
                return;
            }

            // 使用 JSONObject 构建 JSON 结构
            JSONObject jsonObject = new JSONObject();
            String filePath = GetFilePathFromUri(data, activity.getContentResolver());
            jsonObject.put("0", filePath);

            Bridge.obj().Emit("OnPhotosSuccess", jsonObject.toString());
        } catch (Exception e) {
            Log.e("AlbumCameraNew", "Error processing GIF: " + e.getMessage());
        }
    }
    /**
     * Sends the pick's media store path with no size check and no crop; the stream is read fully
     * first, so an unreadable URI throws before any event. Exceptions other than
     * IllegalArgumentException reach onActivityResult, which logs them.
     */
    private static void  processStaticImagePhoto (Uri data) throws IOException, JSONException {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(data);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[readBufferSize];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();

            // 使用 JSONObject 构建 JSON 结构
            JSONObject jsonObject = new JSONObject();
            String img = GetFilePathFromUri(data, activity.getContentResolver());
            jsonObject.put("0", img);

            Bridge.obj().Emit("OnPhotosSuccess", jsonObject.toString());


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动图片裁剪
     * @param inputUri 需要裁剪的图片 URI
     */
    public static void CropHead(Uri inputUri) {
        // Asks a crop activity for a 1:1 crop scaled to 300×300, written as JPEG into sCropFile
        // through a FileProvider URI rather than returned in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(inputUri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        try {
            Uri outputUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileProvider",
                    sCropFile
            );

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            // Every activity that can handle the intent gets read and write grants on both URIs,
            // since the intent flags cover the data URI but the output URI travels only as an
            // extra.
            List<ResolveInfo> resInfoList =
                    activity.getPackageManager().queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                    );

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, inputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            activity.startActivityForResult(intent, REQUEST_IMAGE_CROP);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }



        /**
         * The crop file gets this name under Pictures; a name escaping that folder throws
         * IllegalArgumentException on the UI thread.
         */
        public static void AlbumHead(int inMaxSize,String name){
            // The limit is the square of inMaxSize and is checked only for GIFs.
            maxFileSize = inMaxSize * inMaxSize;
            curName = name;
            // The rest runs on the UI thread; this method returns before the picker opens, and the
            // choice arrives later in onActivityResult.
            activity.runOnUiThread(() -> {
                // The permission request is not awaited: the picker launches right after it,
                // whatever the user answers.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            REQUEST_STORAGE_PERMISSION);
                }
                // Replaced on every call, which deletes any earlier file of the same name.
                sCropFile = PhotoFile(name);

                // ACTION_PICK over the external images collection, narrowed by EXTRA_MIME_TYPES to
                // GIF and JPEG; the result returns under REQUEST_IMAGE_PICK.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*"
                );
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                String[] mimeTypes = {"image/gif", "image/jpeg", "image/jpg"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                activity.startActivityForResult(intent, REQUEST_IMAGE_PICK);
            });
        }

    /**
     * Same picker as AlbumHead without creating a crop file; the choice returns under
     * REQUEST_IMAGE_PICK_PHOTO, and only GIFs are size-checked.
     */
    public static void AlbumPhoto(int inMaxSize) {
        maxFileSize = inMaxSize * inMaxSize;
        activity.runOnUiThread(() -> {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        REQUEST_STORAGE_PERMISSION
                );
            }
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
            );
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            String[] mimeTypes = {"image/gif", "image/jpeg", "image/jpg"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            activity.startActivityForResult(intent, REQUEST_IMAGE_PICK_PHOTO);
        });
    }
}
