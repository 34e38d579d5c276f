/*
 * Static helpers for moving bytes between files, streams, URLs and Android bitmaps. Most stream
 * work goes through buffered read loops. copyFile checks the paths, then hands off to
 * copyFileContent and copyBytes. downloadFile hands an HTTP stream to writeStreamToFile.
 * compressImage decodes, scales, rotates and re-encodes a photo using decodeBounds and saveBitmap.
 * Failures come back two ways: some methods throw IOException, while others print the stack trace
 * and return false or null. The only shared mutable state is the public blockSize, which sets the
 * chunk size that splitFile uses.
 */
package com.aldelin.mobilelibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
  /**
   * Buffer length for copyCharacters and copyBytes; the other read loops use their own
   * 4096-element or blockSize buffers.
   */
  private static final int BUFFER_SIZE = 8192;
  /**
   * Public and non-final, so any caller can change the chunk size for all later splitFile calls;
   * it must stay above zero, since splitFile divides by it.
   */
  public static int blockSize = 1024;

  /**
   * Writes the bitmap as JPEG at full quality to the path, overwriting an existing file, and
   * returns false instead of throwing when any step fails.
   */
  public static boolean saveBitmap(Bitmap bm, String picName) {
    OutputStream out = null;
    try {
      File f = new File(picName);
      if (!f.exists()) {
        f.createNewFile();
      }
      out = new FileOutputStream(f);
      bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      try {
        if (null != out) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Opens an HTTP connection with default settings and streams the response body into the file
   * through writeStreamToFile, which also closes the stream; a malformed URL or failed connection
   * gives false.
   */
  public static boolean downloadFile(String fileUrl, File sdcardFile) {
    boolean successful = true;
    try {
      URL myURL = new URL(fileUrl);
      HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
      InputStream is = conn.getInputStream();
      successful = writeStreamToFile(is, sdcardFile);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return successful;
  }

  /**
   * Replaces the file at path with the given bytes; errors are printed, not thrown, so the caller
   * cannot tell whether the write happened.
   */
  public static void writeBytes(String path, byte[] bs) {
    FileOutputStream writer = null;
    try {
      writer = new FileOutputStream(path);
      writer.write(bs);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Drains the stream to its end in 4096-byte reads and returns everything read; the caller still
   * owns the stream and must close it.
   */
  public static byte[] readAllBytes(InputStream inputStream)
      throws IOException {
    byte[] buffer = new byte[4096];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int real = -1;
    while ((real = inputStream.read(buffer)) != -1) {
      bos.write(buffer, 0, real);
    }
    return bos.toByteArray();
  }

  public static byte[][] splitFile(File file) throws IOException {
    // Ceiling division gives the chunk count: with blockSize 1024, a 2500-byte file gives (2500 +
    // 1023) / 1024 = 3 slots, filled with 1024, 1024 and 452 bytes.
    int length = (int) ((file.length() + blockSize - 1) / blockSize);
    Log.i("FILE_TRANSFER", "length=" + length);
    byte[][] buffs = new byte[length][];
    int index = 0;
    int bytesRead = -1;
    byte[] buffer = new byte[blockSize];
    InputStream inputStream = new FileInputStream(file);
    try {
    while ((bytesRead = inputStream.read(buffer)) != -1) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(buffer, 0, bytesRead);
      if (index > length) {
        throw new RuntimeException("length=" + length + ",but index=" + index);
      }
      // A full read stores the buffer itself, while a short read, normally the last one, stores a
      // trimmed copy so the array length equals the bytes read.
      if (bytesRead == buffer.length) {
        buffs[index] = buffer;
        // the stored block keeps this array, so read on into a fresh one
        buffer = new byte[blockSize];
        index++;
      } else {
        byte[] newbuffer = new byte[bytesRead];
        System.arraycopy(buffer, 0, newbuffer, 0, bytesRead);
        buffs[index] = newbuffer;
        index++;
      }
    }
    } finally {
      closeInputQuietly(inputStream);
    }
    Log.i("FILE_TRANSFER", "buffs's length=" + buffs.length);
    return buffs;
  }

  /**
   * Reads the whole file into one array sized from file.length(), so the file must fit in an
   * int-sized array.
   */
  public static byte[] readFileBytes(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    byte[] bytes = new byte[(int) file.length()];
    int offset = 0;
    int numRead = 0;
    // read may return fewer bytes than asked, so offset keeps advancing until the array is full or
    // the stream ends.
    while ((offset < bytes.length)
        && ((numRead = input.read(bytes, offset, bytes.length - offset)) >= 0)) {
      offset += numRead;
    }
    // Reached only when the stream ended before file.length() bytes arrived, as when the file
    // shrank after it was measured.
    if (offset < bytes.length) {
      throw new IOException("Could not completely read file "
          + file.getName());
    }
    input.close();
    return bytes;
  }

  /**
   * Joins each byte's signed decimal value with no separator, so {1, -2, 30} becomes "1-230" and
   * cannot be split back into bytes.
   */
  public static String bytesToString(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(bytes[i]);
    }
    return sb.toString();
  }

  /**
   * Copies the stream into the file, overwriting it, and closes both the file and the input stream
   * in every outcome; returns false if opening, reading or writing fails.
   */
  public static boolean writeStreamToFile(InputStream input, File file) {
    FileOutputStream output = null;
    try {
      int length = -1;
      output = new FileOutputStream(file);
      byte[] buffer = new byte[4096];
      Log.i("SuccessUI", length + "");
      while ((length = input.read(buffer)) != -1) {
        Log.i("SuccessUI", length + "");
        output.write(buffer, 0, length);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      try {
        if (output != null) {
          output.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Writes the bitmap as JPEG at quality 60 and returns the file's path, or null when the bitmap
   * is null or the write fails.
   */
  public static String saveBitmapToFile(Bitmap bitmap, File file) {
    String imagePath = null;
    if (bitmap != null) {
      FileOutputStream fileOutputStream = null;
      try {
        fileOutputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
        imagePath = file.toString();
      } catch (IOException ioe) {
      } finally {
        try {
          if (fileOutputStream != null) {
            fileOutputStream.close();
          }
        } catch (IOException ioe) {
        }
      }
    }
    return imagePath;
  }

  /**
   * Encodes the bitmap losslessly as PNG in memory; the quality argument has no effect for PNG.
   */
  public static byte[] bitmapToPngBytes(Bitmap bitmap) {
    ByteArrayOutputStream baos = null;
    baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] bytes = baos.toByteArray();
    return bytes;
  }

  public static Drawable bytesToDrawable(byte[] bytes) {
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    return new BitmapDrawable(bitmap);
  }

  /**
   * Shrinks the photo at filePath so its longer side is at most 960 pixels and corrects its
   * rotation. It rewrites filePath as JPEG at the given quality and also saves a full-quality JPEG
   * copy at path. It returns path when that copy is smaller than the file at filePath; otherwise
   * it deletes the copy and returns filePath. It returns null when the source is missing, cannot
   * be decoded or memory runs out.
   */
  public static String compressImage(String filePath, String path, int quality) {
    String clipPic = null;// 照片文件
    try {
      File picFile;
      File tempPic;
      File rootDir = Environment.getExternalStorageDirectory();
      if (!rootDir.exists()) {
        rootDir.mkdir();
      }
      tempPic = new File(path);
      picFile = new File(filePath);
      if (!picFile.exists()) {
        return clipPic;
      }
      if (!tempPic.exists()) {
        tempPic.createNewFile();
      }
      // Only the header is decoded here, so the dimensions are known without allocating pixels;
      // the stream is closed before the full decode reopens the file by path.
      FileInputStream fis = new FileInputStream(picFile);
      BitmapFactory.Options options = decodeBounds(fis);
      closeInputQuietly(fis);
      int actualOriginalHeight = options.outHeight;
      int actualOriginalWidth = options.outWidth;
      int standardLength = 960;
      // Worked example: a 3000 x 2000 photo gives displayScale 960 / 3000 = 0.32 and a target of
      // 960 x 640, while an 800 x 600 photo is within 960, so the scale stays 1.0.
      float displayScale = (float) standardLength
          / (float) Math.max(actualOriginalHeight, actualOriginalWidth);
      if (Math.max(actualOriginalHeight, actualOriginalWidth) <= standardLength) {
        displayScale = 1.0f;
      }
      options = new BitmapFactory.Options();
      // Integer division gives a coarse subsample that cuts decode memory: 3 for the 3000-pixel
      // example, and 0 for images under 960 pixels, which BitmapFactory treats as 1.
      options.inSampleSize =
          Math.max(actualOriginalHeight, actualOriginalWidth)
              / standardLength;
      Bitmap tempBitmap = null;

      try {
        tempBitmap = BitmapFactory.decodeFile(filePath, options);
      } catch (OutOfMemoryError e) {
        return null;
      }

      if (tempBitmap == null) {
        return clipPic;
      }
      // Scaling uses the original dimensions, not the decoded bitmap's, so the output size is
      // exact whatever subsample the decoder applied.
      tempBitmap =
          Bitmap.createScaledBitmap(
              tempBitmap,
              (int) (actualOriginalWidth * displayScale),
              (int) (actualOriginalHeight * displayScale), false);
      int degree = ImageUtil.readRotation(filePath);
      // Only whole quarter turns are applied; createBitmap sizes the result to the rotated bounds,
      // so width and height swap for 90 and 270.
      if (degree != 0 && degree % 90 == 0) {
        int width = tempBitmap.getWidth();
        int height = tempBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, ((float) width) / 2, ((float) height) / 2);
        tempBitmap =
            Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix,
                true);
      }
      OutputStream fOut = null;
      try {
        // The source file is overwritten with the recompressed image first, then saveBitmap writes
        // the full-quality copy at path.
        fOut = new FileOutputStream(filePath);
        tempBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
        saveBitmap(tempBitmap, path);
      } catch (Exception e) {
      } finally {
        try {
          if (fOut != null) {
            fOut.close();
          }
        } catch (IOException ioe) {
        }
      }
      clipPic = filePath;
      // The comparison reads filePath after it was rewritten above, so it weighs the quality-level
      // JPEG against the full-quality copy.
      if (tempPic.exists()) {
        if (tempPic.length() < picFile.length()) {
          clipPic = path;
        } else {
          tempPic.delete();
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      // Running out of memory anywhere in processing is absorbed after a collection hint, and
      // whatever clipPic holds is returned, null unless the work had finished.
      System.gc();
    }
    return clipPic;
  }

  /**
   * Fills outWidth and outHeight from the header alone, without allocating a bitmap; the stream is
   * consumed, not closed.
   */
  public static BitmapFactory.Options decodeBounds(InputStream in) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    return options;
  }

  /**
   * Reads the whole stream as text in the platform default charset, via copyStreamToWriter.
   */
  public static String streamToString(InputStream in) throws IOException {
    StringWriter writer = new StringWriter();
    copyStreamToWriter(in, writer);
    return writer.toString();
  }

  /**
   * Keeps the source file's name inside destDir; a destDir that does not exist yet is created by
   * copyFile.
   */
  public static void copyFileToDirectory(File sourceFile, File destDir) throws IOException {
    if (destDir == null) {
      throw new NullPointerException("destination must not be null");
    }
    if (destDir.exists() && !destDir.isDirectory()) {
      throw new IllegalArgumentException("destination is not directory");
    }
    File destFile = new File(destDir, sourceFile.getName());
    copyFile(sourceFile, destFile);
  }

  public static void copyStreamToWriter(InputStream in, Writer out) throws IOException {
    copyCharacters(new InputStreamReader(in), out);
  }

  /**
   * Returns the number of chars copied, or -1 when the total passes Integer.MAX_VALUE; the long
   * counter lets that be detected before casting. Neither side is closed.
   */
  public static int copyCharacters(Reader in, Writer out) throws IOException {
    long bytes = 0;
    char[] tempChars = new char[BUFFER_SIZE];
    int len = -1;
    while (-1 != (len = in.read(tempChars))) {
      out.write(tempChars, 0, len);
      bytes += len;
    }
    if (bytes > Integer.MAX_VALUE) {
      return -1;
    }
    return (int) bytes;
  }

  /**
   * All checks run before any byte is written: null arguments, a directory source, the same file
   * under two names (compared by canonical path), a missing parent that cannot be made, and a
   * read-only destination.
   */
  public static void copyFile(File srcFile, File distFile) throws IOException {
    if (srcFile == null) {
      throw new NullPointerException("source must not be null");
    }
    if (distFile == null) {
      throw new NullPointerException("distination must not be null");
    }
    if (srcFile.isDirectory()) {
      throw new IOException("source is a directory");
    }
    if (srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())) {
      throw new IOException("source and destination are the same");
    }
    if (distFile.getParentFile() != null && !distFile.getParentFile().exists()) {
      if (!distFile.getParentFile().mkdirs()) {
        throw new IOException("destination directory cannot be created");
      }
    }
    if (distFile.exists() && !distFile.canWrite()) {
      throw new IOException("destination exists but is read-only");
    }
    copyFileContent(srcFile, distFile);
  }

  /**
   * Nested finally blocks close the output and then the input, so the input is closed even if
   * opening the output throws.
   */
  public static void copyFileContent(File srcFile, File distFile) throws IOException {
    if (distFile.exists() && distFile.isDirectory()) {
      throw new IOException("destination is a derectory");
    }

    FileInputStream in = new FileInputStream(srcFile);
    try {
      FileOutputStream out = new FileOutputStream(distFile);
      try {
        copyBytes(in, out);
      } finally {
        closeOutputQuietly(out);
      }
    } finally {
      closeInputQuietly(in);
    }

    // Comparing lengths after both streams are closed catches a copy that stopped short; the
    // partial file is left in place when this throws.
    long srcLength = srcFile.length();
    long distLength = distFile.length();

    if (srcLength != distLength) {
      throw new IOException("Failed to copy full content from src to destination");
    }
  }

  public static int copyBytes(InputStream in, OutputStream out) throws IOException {
    long bytes = 0;
    byte[] tempBytes = new byte[BUFFER_SIZE];
    int len = -1;
    while (-1 != (len = in.read(tempBytes))) {
      out.write(tempBytes, 0, len);
      bytes += len;
    }
    return (int) bytes;
  }

  /**
   * Each precondition fails with its own message before the stream is opened: missing, a
   * directory, or unreadable.
   */
  public static FileInputStream openInputStream(File file) throws IOException {
    if (!file.exists()) {
      throw new FileNotFoundException("File" + file + " does not exist");
    }
    if (file.isDirectory()) {
      throw new IOException("File" + file + " is a directory");
    }
    if (!file.canRead()) {
      throw new IOException("File" + file + " cannot be read");
    }
    return new FileInputStream(file);
  }

  /**
   * Refuses an existing directory or an existing read-only file, and creates missing parent
   * directories first; an existing file is truncated on open.
   */
  public static FileOutputStream openOutputStream(File file) throws IOException {
    if (file == null) {
      throw new IOException("File " + file + " is a Null");
    }
    if (file.exists()) {
      if (file.isDirectory()) {
        throw new IOException("File " + file + " is a directory");
      }
      if (!file.canWrite()) {
        throw new IOException("File " + file + " cannot be writen");
      }
    } else {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists()) {
        if (parent.mkdirs()) {
          return new FileOutputStream(file);
        } else {
          throw new IOException("File " + file + " could not be created");
        }
      }
    }
    return new FileOutputStream(file);
  }

  /**
   * Swallows the close error so that, in finally blocks, it cannot hide the main result or
   * exception.
   */
  public static void closeOutputQuietly(OutputStream out) {
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
      }
    }
  }

  public static void closeInputQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Deletes the tree depth first and returns only whether the top directory was removed; the
   * result is false when the path is not an existing directory.
   */
  public static boolean deleteDirectory(File path) {
    boolean result = false;
    if (path.exists() && path.isDirectory()) {
      File[] files = path.listFiles();
      for (File file : files) {
        if (file.isDirectory()) {
          deleteDirectory(file);
        } else {
          file.delete();
        }
      }
      result = path.delete();
    }
    return result;
  }
}
