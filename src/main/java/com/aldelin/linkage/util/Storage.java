/*
 * Saves a bitmap as a PNG file in the public external folder linkage/DownloadImage and registers
 * it in the MediaStore image table. The result is one of the RETURN_ codes. An existing file is
 * never overwritten, and a failed MediaStore insert counts as failure.
 */
package com.aldelin.linkage.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Storage {
    /**
     * Callers compare against these codes; only RETURN_OK means the file was written and indexed.
     */
    public static int RETURN_IO_EXCEPTION = -1;
    public static int RETURN_FAILED = -2;
    public static int RETURN_OK = 0;
    public static int RETURN_FILE_EXISTS = 1;

    /**
     * Saves a bitmap to the content resolver
     * 
     * @param cr The content resolver to use
     * @param name file name
     * @param b The bitmap to save
     * @return RETURN_OK 成功，RETURN_FILE_EXISTS 文件已存在，RETURN_FAILED 失败，RETURN_IO_EXCEPTION IO异常
     */
    public static int addImage(ContentResolver cr, String name, Bitmap b) {
        if (b == null) {
            return RETURN_FAILED;
        }
        String destDir = Environment.getExternalStoragePublicDirectory("linkage/DownloadImage")
                .getAbsolutePath();

        // Every ".png" is removed from the name. When "//" occurs after the first character, the
        // name keeps only the part from its last occurrence on. ".png" is added back when the path
        // is built.
        String fileName = name.replace(".png", "");
        if (fileName.lastIndexOf("//") > 0) {
            fileName = fileName.substring(fileName.lastIndexOf("//"), fileName.length());
        }
        String filePath = destDir + "/" + fileName + ".png";
        int resultCode;
        BufferedOutputStream os = null;
        try {
            File destDirFile = new File(destDir);
        	if(!destDirFile.exists()){
                destDirFile.mkdirs(); 
                } 
            File file = new File(filePath);
            // An existing file is left as it is, and nothing is inserted into the MediaStore.
            if (file.exists()) {
                resultCode = RETURN_FILE_EXISTS;
            } else {
                os = new BufferedOutputStream(new FileOutputStream(file));
                b.compress(Bitmap.CompressFormat.PNG, 100, os);
                // Flushed before the values are built so that file.length() below counts all
                // written bytes.
                os.flush();           
                ContentValues values = new ContentValues(8);
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".png");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.ORIENTATION, 0);
                values.put(MediaStore.Images.Media.DATA, filePath);
                values.put(MediaStore.Images.Media.SIZE, file.length());
                values.put(MediaStore.Images.ImageColumns.WIDTH, b.getWidth());
                values.put(MediaStore.Images.ImageColumns.HEIGHT, b.getHeight());
                Uri uri = null;
                try {
                    uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                } catch (Throwable e) {
                    // When the insert throws, the written file is deleted and uri stays null, so
                    // the result is RETURN_FAILED.
                    file.delete();
                }
                if (uri == null) {
                    resultCode = RETURN_FAILED;
                } else {
                    resultCode = RETURN_OK;
                }
            }
        } catch (IOException e) {
            // Covers failures opening or writing the file.
            e.printStackTrace();
            resultCode = RETURN_IO_EXCEPTION;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultCode;
    }
}
