/*
 * Launches the system camera so that it writes a photo to a file the caller chooses, and
 * recognizes the result that comes back. A caller gets a timestamped path from createCaptureFile
 * and passes it to captureImage. In onActivityResult it then uses isCaptureResult to learn that
 * the image now sits in that file. The launch and the check share REQUEST_IMAGE_CAPTURE, so both
 * must use it.
 */
package com.aldelin.linkage.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraIntentHelper {
    public static final int REQUEST_IMAGE_CAPTURE = 0x00004e23;

    /**
     * <p>
     * 是否为拍照返回结果
     * </p>
     *
     * @param requestCode 请求码
     * @param resultCode  操作码
     * @return true:为拍照结果
     */
    public static boolean isCaptureResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK;
    }

    /**
     * <p>
     * 调用系统相机,然后将图片保存到指定文件中
     * </p>
     *
     * @param activity [in] Activity 对象
     */
    public static void captureImage(Activity activity, File outputFile) {
        if (activity == null) return;
        if (outputFile == null) return;

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An old file at the path is deleted so the camera writes a fresh image; otherwise the
        // parent folders are created so the camera has somewhere to write.
        if (outputFile.exists() && outputFile.isFile()) {
            outputFile.delete();
        } else if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));

        // Without an app that handles the capture action, nothing is started and no result ever
        // arrives.
        if (imageCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    public static File createCaptureFile() {
        // Names have one-second resolution, so two captures in the same second get the same path;
        // the file itself is not created here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String state = Environment.getExternalStorageState();
        File file;

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + simpleDateFormat.format(new Date()) + ".jpg");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/" + simpleDateFormat.format(new Date()) + ".jpg");
        }

        return file;
    }
}
