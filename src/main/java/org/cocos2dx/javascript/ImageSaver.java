/*
 * Saves images into the public DCIM folder from Base64 text or a URL and reports each outcome
 * through Bridge events. init must run first, because saving broadcasts a media scan through the
 * stored activity and URL saves post their events through its UI thread. Downloads run on a shared
 * pool of three threads that shutdown stops, while Base64 input is decoded and saved on the
 * calling thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.general.Bridge;

public class ImageSaver {
    private static AppActivity activity;

    // 静态常量
    private static final ExecutorService networkExecutor =
            Executors.newFixedThreadPool(3); // 用于网络请求的固定线程池

    /**
     * Uses 15 s connect and 30 s read timeouts; any status other than 200 throws, and the finally
     * block disconnects on every path. The returned bitmap is null when the body does not decode
     * as an image.
     */
    private static Bitmap downloadImage(String fileUrl) throws Exception {
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.connect();

        try {
            // 检查响应码
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP错误: " + responseCode);
            }

            // 获取输入流
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }

    public static void init(AppActivity appActivity) {
        activity = appActivity;
    }

    /**
     * 将图片保存到系统相册
     */
    public static void saveBitmapToGallery(Bitmap bitmap, String fileName) {
        try {
            // 保存图片文件
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
            );
            File file = new File(dir, fileName);
            // Canonical paths reject names such as "../x.jpg" that resolve outside DCIM; the
            // appended separator keeps out a sibling folder whose name merely starts with DCIM's.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            OutputStream fos = new FileOutputStream(file);

            // 压缩并写入文件
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,  // 质量从0-100
                    fos
            );

            fos.flush();
            fos.close();

            // 通知系统图库更新
            Intent mediaScannerIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
            );
            // The scan broadcast on the file URI lets gallery apps list the new picture.
            mediaScannerIntent.setData(Uri.fromFile(file));
            activity.sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, checked or not, is rethrown unchecked, so callers need to catch only
            // RuntimeException, as saveImageByData and saveImageByUrl do.
            throw new RuntimeException(e);
        }
    }


    public static void saveImageByData(String data, String fileName) {
        try {
            // A data URL carries the Base64 after its comma; bare Base64 has no comma.
            byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and that case sends
            // the failure event without saving.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                saveBitmapToGallery(bitmap, fileName);
                // 成功回调
                Bridge.obj().Emit("OnSaveImageSuccess", fileName);
            } else {
                // 失败回调
                Bridge.obj().Emit("OnSaveImageFaile", fileName);
            }
        } catch (RuntimeException e) {
            // Not Base64, or the file could not be written.
            Bridge.obj().Emit("OnSaveImageFaile", fileName);
        }
    }


    /**
     * Events here carry the URL, whereas saveImageByData reports the file name.
     */
    public static void saveImageByUrl(String url, final String fileName) {
        networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs on the pool; saving and events run on the UI thread, where
                    // a failed save also sends the failure event.
                    final Bitmap bitmap = downloadImage(url);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                try {
                                    saveBitmapToGallery(bitmap, fileName);
                                    // 成功回调
                                    Bridge.obj().Emit("OnSaveImageSuccess",url);
                                } catch (RuntimeException e) {
                                    Bridge.obj().Emit("OnSaveImageFaile",url);
                                }
                            } else {
                                // 失败回调
                                Bridge.obj().Emit("OnSaveImageFaile",url);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Bad URLs, non-200 statuses and timeouts land here and are reported on the UI
                    // thread too.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 异常回调
                            Bridge.obj().Emit("OnSaveImageFaile",url);
                        }
                    });
                }
            }
        });
    }

    /**
     * After this the pool rejects new tasks, so a later saveImageByUrl throws
     * RejectedExecutionException from execute.
     */
    public static void shutdown() {
        networkExecutor.shutdown();
    }
}
