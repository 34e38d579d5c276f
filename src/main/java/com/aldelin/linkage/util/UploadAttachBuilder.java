/*
 * Turns local files into UploadAttach records whose data field holds the file bytes encoded by
 * BytesEncoder. Images go through decodeScaledBitmap, which downsamples by powers of two to a
 * pixel budget and applies the rotation read by ImageUtil. They are then re-encoded as JPEG at
 * falling quality until they fit under a byte limit, and are marked type 0 with a .jpg name. Other
 * files are read whole and encoded as they are, marked type 1, optionally with a duration string.
 * Each builder returns null when its file cannot be read or decoded.
 */
package com.aldelin.linkage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.mobilelibrary.util.BytesEncoder;
import com.aldelin.mobilelibrary.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class UploadAttachBuilder {

    public static UploadAttach loadUploadAttach(String imagePath) {
        // The default limit is 150 × 1024 = 153,600 bytes of JPEG output.
        return loadUploadAttach(imagePath, 150 * 1024);
    }

    public static UploadAttach loadUploadAttach(String imagePath, int maxSize) {
        UploadAttach result = null;
        File file = new File(imagePath);
        if (file.exists()) {
            Bitmap bitmap = decodeBitmap(imagePath);
            if (bitmap != null) {
                result = new UploadAttach();

                //图片压缩
                ByteArrayOutputStream ms = new ByteArrayOutputStream();
                int quality = 100;
                //把压缩后的数据存放到ms中
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ms);
                // Quality falls by 10 each round. If 100 down to 10 and 0 are still too large,
                // the quality 0 result is kept.
                while (ms.toByteArray().length > maxSize && quality > 0) {    //循环判断压缩后图片是否大于maxSize,大于继续压缩
                    ms.reset();
                    quality -= 10;

                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ms);
                }

                result.type = 0;
                result.filePath = imagePath;
                // size is the compressed byte count, not the file's, while width and height come
                // from the downsampled, rotated bitmap.
                result.size = ms.size();
                result.width = bitmap.getWidth();
                result.height = bitmap.getHeight();
                String fileName = file.getName();
                // The name is cut at its first dot: "photo.png" becomes "photo.jpg" and "a.b.png"
                // becomes "a.jpg"; a name without a dot just gains ".jpg".
                int pos = fileName.indexOf(".");
                if (pos == -1) {
                    result.fileName = fileName + ".jpg";
                } else {
                    result.fileName = fileName.substring(0, pos) + ".jpg";
                }
                result.data = BytesEncoder.encode(ms.toByteArray());

                StreamUtils.closeQuietly(ms);
                // The bitmap is recycled only after its width and height were read.
                bitmap.recycle();
            }
        }
        return result;
    }

    public static UploadAttach createAttachFromPath(String path) {
        return createAttachFromFile(new File(path));
    }

    public static UploadAttach createAttachFromFile(File file) {
        UploadAttach result = null;
        String fileContent = encodeFileBase64(file);
        if (fileContent != null) {
            result = new UploadAttach();
            result.filePath = file.getAbsolutePath();
            result.fileName = file.getName();
            result.type = 1;
            // size here is the file's length on disk, unlike the compressed size recorded for
            // images.
            result.size = file.length();
            result.data = fileContent;
        }
        return result;
    }

    public static UploadAttach createAttachFromFile(File file, String duration) {
        UploadAttach result = null;
        String fileContent = encodeFileBase64(file);
        if (fileContent != null) {
            result = new UploadAttach();
            result.filePath = file.getAbsolutePath();
            result.fileName = file.getName();
            result.type = 1;
            result.size = file.length();
            result.data = fileContent;
            result.whenLong = duration;
        }
        return result;
    }

    public static String encodeFileBase64(String filePath) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // available() sizes the buffer and a single read fills it; any exception leaves the
            // result null.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
            result = BytesEncoder.encode(bytes);
        } catch (Exception e) {
            // do nothing
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return result;
    }

    public static String encodeFileBase64(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
            result = BytesEncoder.encode(bytes);
        } catch (Exception e) {
            // do nothing
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return result;
    }

    public static Bitmap decodeBitmap(String filePath) {
        // The default budget is 800 × 1216 = 972,800 pixels.
        return decodeScaledBitmap(filePath, 800 * 1216);
    }

    public static Bitmap decodeScaledBitmap(String filePath, int maxPixelCount) {
        //取最小尺寸为 640*600 超过多少，将进行缩小显示
        if (maxPixelCount < 640 * 600) maxPixelCount = 640 * 600;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the bounds, so outWidth and outHeight are known without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        //inSampleSize算法
        int scale = 1;
        // Example: a 4000×3000 image has 12,000,000 pixels; scale 2 gives 2000×1500 = 3,000,000,
        // and scale 4 gives 1000×750 = 750,000, which fits within 972,800, so inSampleSize is 4.
        while (width * height > maxPixelCount) {
            scale *= 2;
            width = opts.outWidth / scale;
            height = opts.outHeight / scale;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        bm = BitmapFactory.decodeFile(filePath, opts);
        //获取图片的旋转角度
        int degree = ImageUtil.readRotation(filePath);
        // Only positive angles rotate; rotateBitmap recycles the unrotated bitmap when it creates
        // a new one.
        if (degree > 0) {
            bm = rotateBitmap(bm, degree);
        }
        return bm;
    }

    private static Bitmap rotateBitmap(Bitmap source, int degree) {
        if (degree != 0) {
            Bitmap result;
            Matrix m = new Matrix();
            m.postRotate(degree);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
            if (result != source) {
                source.recycle();
            }
            source = result;
        }
        return source;
    }

}
