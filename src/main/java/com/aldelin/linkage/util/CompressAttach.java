/*
 * Packs files for upload as UploadAttach objects whose data field holds the file bytes encoded by
 * BytesEncoder. Images are decoded at a reduced sample size by getResizeBitmap, then re-encoded as
 * JPEG at falling quality until the bytes fit a limit, and marked type 0. Recordings are read
 * whole and unchanged, and marked type 1.
 */
package com.aldelin.linkage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.mobilelibrary.util.BytesEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CompressAttach {

    /** 缺省最大size 150KB */
    private static final int MAX_SIZE_DEFAULT = 150 * 1024;

    /** 缺省最大图片面积 972800 像素 */
    private static final int MAX_MEGA_PIXEL_DEFAULT = 972800;

    /** 最小图片面积 384000 像素 */
    private static final int MIN_MEGA_PIXEL = 384000;
    /**
     * 把指定路径的图片压缩成 MAX_SIZE KB 以内的字符串数据
     */
    public static UploadAttach compressToUploadAttach(String filePath) {
        return compressToUploadAttach(filePath, MAX_SIZE_DEFAULT);
    }

    /**
     * Returns null when the file is missing or cannot be decoded; otherwise the result describes
     * the compressed JPEG, not the source file.
     */
    public static UploadAttach compressToUploadAttach(String filePath, int maxSize) {
        File f = new File(filePath);
        if (!f.exists())
            return null;

        Bitmap bitmap = getResizeBitmap(filePath);
        if (bitmap == null)
            return null;

        UploadAttach attach = new UploadAttach();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // 质量不能低于0，到0仍超限时就用最低质量的结果
        while (baos.toByteArray().length > maxSize && quality > 0) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        attach.type = 0;
        attach.filePath = filePath;
        // Size, width and height describe the compressed, downsampled image that is sent.
        attach.size = baos.size();
        attach.width = bitmap.getWidth();
        attach.height = bitmap.getHeight();

        String fileName = f.getName();
        // The name is cut at its first dot, so "a.b.png" becomes "a.jpg", matching the JPEG data.
        int pos = fileName.indexOf(".");
        if (pos == -1) {
            attach.fileName = fileName + ".jpg";
        } else {
            attach.fileName = fileName.substring(0, pos) + ".jpg";
        }

        attach.data = BytesEncoder.encode(baos.toByteArray());

        StreamUtils.closeQuietly(baos);
        // The bitmap is recycled here, so it must not be used after this method returns.
        bitmap.recycle();
        return attach;
    }

    /**
     * 把指定路径的录音文件封装成 UploadAttach 对象
     */
    public static UploadAttach compressToRecordAttach(String filePath) {
        File recordFile = new File(filePath);
        return compressToRecordAttach(recordFile);
    }

    /**
     * 把指定录音文件封装成 UploadAttach 对象
     */
    public static UploadAttach compressToRecordAttach(File recordFile) {
        // Null is returned when encodeFileToString cannot read the file.
        UploadAttach attach = null;
        String fileData = encodeFileToString(recordFile);
        if (fileData != null) {
            attach = new UploadAttach();
            attach.filePath = recordFile.getAbsolutePath();
            attach.fileName = recordFile.getName();
            attach.type = 1;
            // Unlike images, size here is the length of the file on disk, since its bytes are sent
            // unchanged.
            attach.size = recordFile.length();
            attach.data = fileData;
        }
        return attach;
    }

    public static String encodeFileToString(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // The whole stream is read into one buffer sized from available(). Any exception makes
            // the method return null, and the stream is closed in finally either way.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return BytesEncoder.encode(buffer);
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }

    public static String encodeFileToString(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return BytesEncoder.encode(buffer);
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }

    public static Bitmap getResizeBitmap(String filePath) {
        return getResizeBitmap(filePath, MAX_MEGA_PIXEL_DEFAULT);
    }

    /**
     * Budgets below MIN_MEGA_PIXEL are raised to it. A bounds-only decode reads the size, then the
     * sample size doubles until the reduced area fits. A 4000x3000 image has 12,000,000 pixels,
     * 3,000,000 at sample size 2 and 750,000 at 4, which is under the 972800 default, so it is
     * decoded at sample size 4.
     */
    public static Bitmap getResizeBitmap(String filePath, int maxMegaPixel) {
        if (maxMegaPixel < MIN_MEGA_PIXEL) {
            maxMegaPixel = MIN_MEGA_PIXEL;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int w = options.outHeight;
        int h = options.outWidth;

        int i = 1;
        while (w * h > maxMegaPixel) {
            i = i * 2;
            w = options.outHeight / i;
            h = options.outWidth / i;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
