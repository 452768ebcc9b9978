/*
 * Launches the gallery picker, camera or crop app for a result. Each starter first checks that
 * some app can handle the intent and reports false instead of throwing. The camera and crop
 * intents write to a file URI whose parent folders are created first. createImageName gives a
 * timestamped name for such files.
 */
package com.quavafen.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Starts the gallery, camera and crop apps; each returns false when none can be started. */
public class ImageChooseUtil {

    public static boolean choosePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return start(activity, intent, requestCode);
    }

    /** The camera writes the photo to path. */
    public static boolean takePicture(Activity activity, int requestCode, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output(path));
        return start(activity, intent, requestCode);
    }

    public static String createImageName() {
        // Milliseconds in the name keep two photos taken in the same second apart, and Locale.US
        // keeps the digits ASCII.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /** Crops uri to width x height into outPath (JPEG). */
    public static boolean cropPicture(Activity activity, int requestCode, Uri uri, int width, int height,
                                      String outPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio and the output size both come from width and height, so 300 x 300 asks
        // for a square 300-pixel crop.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the crop app writes to EXTRA_OUTPUT instead of returning a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output(outPath));
        return start(activity, intent, requestCode);
    }

    private static Uri output(String path) {
        File file = new File(path);
        // Creates missing parent folders so the other app can write the file; the path must name a
        // file inside a folder.
        file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    private static boolean start(Activity activity, Intent intent, int requestCode) {
        // resolveActivity returns null when no installed app matches, so nothing is started.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
