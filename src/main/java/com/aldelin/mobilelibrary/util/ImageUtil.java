/*
 * Loads, downsamples, rotates, scales and saves Android bitmaps, and works out where an image sits
 * when fitted into a view. Loading goes through loadBitmap, which reads the EXIF orientation,
 * picks a sample size from a bounds-only decode, and then rotates. Saving goes through saveBitmap,
 * which scales or rotates with scaleToMax or scaleAndRotate before writing a synced JPEG. The
 * scale helpers recycle their input whenever they return a new bitmap, so callers must keep the
 * returned bitmap and drop the one they passed in.
 */
package com.aldelin.mobilelibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理方法的工具类
 */
@SuppressLint("NewApi")
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Cap on the longest side applied by scaleAndRotate, whatever size is passed to saveBitmap.
	 */
	private static int MAX_SIZE = 1280;
	public static final int MAX_WIDTH = 960;

	/**
	 * Returns 90, 180 or 270 for the matching EXIF orientation tags and 0 otherwise. That covers a
	 * missing tag, an unreadable file, any reflection failure, and the flipped or transposed
	 * orientations.
	 */
	public static int readRotation(final String path) {
		Object exifInterface = null;
		try {
			// 通过反射创建ExifInterface
			exifInterface = Class
					.forName("android.media.ExifInterface")
					.getConstructor(String.class).newInstance(path);
		} catch (final Exception e) {
		}
		if (exifInterface != null) {
			int orientation = -1;
			try {
				orientation = (Integer) exifInterface
						.getClass()
						.getMethod("getAttributeInt", String.class, int.class)
						.invoke(exifInterface, "Orientation", -1);
			} catch (final Exception e) {
			}
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the file path, or "" on failure; a null bitmap also deletes the file. The finally
	 * block recycles whichever bitmap is held at exit, and the helpers recycle the input when they
	 * replace it, so the passed bitmap must not be used after this call.
	 */
	public static String saveBitmap(Bitmap bitmap, File file, int quality,
			int size, int rotate) {
		FileOutputStream out = null;
		try {
			if (bitmap == null) {
				file.delete();
				return "";
			}

			// Without rotation, only an image whose longest side exceeds size is shrunk so that
			// side equals size, e.g. 2000x1500 with size 1000 becomes 1000x750. With rotation,
			// MAX_SIZE applies instead of size.
			if (0 == rotate) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (width > size || height > size) {
					bitmap = scaleToMax(bitmap, size);
				}
			} else {
				bitmap = scaleAndRotate(bitmap, rotate);
			}

			if (null == bitmap)
				return "";
			out = new FileOutputStream(file);
			// The data is flushed and synced only after a successful compress, so the path is
			// reported once the bytes are stored. A failed compress or sync returns "", and the
			// stream is still closed in finally.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				try {
					flushAndSync(out);
				} catch (IOException ignored) {
					return "";
				}
			} else {
				return "";
			}

		} catch (IOException e) {
			return "";
		} catch (OutOfMemoryError e) {
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Out-of-memory failures are swallowed, so this path is returned even when
		// nothing was written.
		return file.getPath();
	}

	/**
	 * Flushes buffered bytes, then syncs the descriptor so the data reaches the device before
	 * returning.
	 */
	private static void flushAndSync(FileOutputStream out) throws IOException {
		out.flush();
		FileDescriptor fd = out.getFD();
		if (fd.valid()) {
			fd.sync();
		}
	}

	/**
	 * Shrinks the bitmap so its longest side is at most MAX_SIZE and rotates it about its centre
	 * in one createBitmap call. For 2560x1920 at 90 degrees, the factor 1280/2560 = 0.5 gives
	 * 1280x960, and the rotation yields 960x1280. Images under MAX_SIZE are never enlarged, angles
	 * that are not multiples of 90 are ignored, and if createBitmap fails the source is returned
	 * unchanged.
	 */
	public static Bitmap scaleAndRotate(Bitmap bitmap, int rotateDegrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int dim = Math.max(width, height);

		float scaleFactor = (float) MAX_SIZE / (float) dim;

		Bitmap rotateBitmap = null;
		try {
			// scale
			if (scaleFactor < 1) {
				matrix.postScale(scaleFactor, scaleFactor);
			}

			// rotate
			if (rotateDegrees != 0 && rotateDegrees % 90 == 0) {
				matrix.postRotate(rotateDegrees, (float) (width / 2.0),
						(float) (height / 2.0));
			}
			rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		} catch (final Exception e) {
		} catch (final OutOfMemoryError e) {
		}
		if (rotateBitmap != null) {
			// createBitmap may return the source bitmap itself,
			// so only recycle the source when a new bitmap was created.
			if (bitmap != null && !bitmap.isRecycled()
					&& !bitmap.equals(rotateBitmap)) {
				bitmap.recycle();
			}
			bitmap = rotateBitmap;
		}
		return bitmap;
	}

	/**
	 * Scales up or down so the longest side equals dim, e.g. 800x600 with dim 1200 gives factor
	 * 1.5 and 1200x900. A factor of exactly 1, a non-positive dim, or a failed createBitmap
	 * returns the source as is.
	 */
	public static Bitmap scaleToMax(Bitmap bitmap, int dim) {
		if (bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int d = Math.max(width, height);

		float scaleFactor = (float) dim / (float) d;
		Bitmap scaledBitmap = null;
		if (scaleFactor != 1 && scaleFactor > 0) {
			try {
				matrix.postScale(scaleFactor, scaleFactor);
				scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
			} catch (final Exception e) {
			} catch (final OutOfMemoryError e) {
			}
		}
		if (scaledBitmap != null) {
			// createBitmap may return the source bitmap itself,
			// so only recycle the source when a new bitmap was created.
			if (bitmap != null && !bitmap.isRecycled()
					&& !bitmap.equals(scaledBitmap)) {
				bitmap.recycle();
			}
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

	/**
	 * Retries the decode with a doubled sample size after each null result or out-of-memory error.
	 * Because || binds loosest, the first pass always runs. Later passes continue while the result
	 * is null and the size is 1 to 4, so starting from 1 the attempts are 1, 2, 4 and 8.
	 */
	private static Bitmap decodeSampled(Context context, File file, int dim) {
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		boolean fits = true;
		dbo = computeInSampleSize(dbo, file.getPath(), dim);
		Bitmap unscaledBitmap = null;
		while (unscaledBitmap == null && dbo.inSampleSize > 0
				&& dbo.inSampleSize <= 4 || fits) {
			if (!fits) {
				dbo.inSampleSize *= 2;
			}
			fits = false;
			try {
				unscaledBitmap = BitmapFactory.decodeFile(file.getPath(), dbo);

			} catch (OutOfMemoryError e) {
				int size = dbo.outHeight * dbo.outWidth;
				unscaledBitmap = null;
			}
		}
		return unscaledBitmap;
	}

	/**
	 * Reads only the bounds, then halves the dimensions until they fit dim, and returns options
	 * ready for a pixel decode. For 4000x3000 with dim 1000, the first halving gives 2000x1500 and
	 * the second gives 1000x750; the width now equals dim, so the size is 2 x 2 = 4. For
	 * 1500x1000, halving gives 750x500, below dim on both sides, so the size stays 1.
	 */
	public static BitmapFactory.Options computeInSampleSize(
			BitmapFactory.Options dbo, String path, int dim) {
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, dbo);
		int dh = dbo.outHeight;
		int dw = dbo.outWidth;
		float dwf, dhf;
		int dsf = 1;
		while (dh > dim || dw > dim) {
			dwf = dw / (float) 2;
			dhf = dh / (float) 2;
			// round(x) < 2 means the longest side is under 1.5 times dim, so no further halving is
			// done.
			if (Math.round(Math.max(dh, dw) / (dim * 1.0f)) < 2) {
				dbo.inSampleSize = dsf;
				break;
			}
			dw = (int) dwf;
			dh = (int) dhf;
			if (dw < dim && dh < dim) {
				dbo.inSampleSize = dsf;
				break;
			}
			if (dw == dim || dh == dim) {
				dbo.inSampleSize = 2 * dsf;
				break;
			}
			dsf *= 2;
		}
		dbo.inJustDecodeBounds = false;
		// If the image already fits, the loop never sets a size, and this keeps inSampleSize at
		// least 1.
		dbo.inSampleSize = Math.max(1, dbo.inSampleSize);
		return dbo;
	}

	/**
	 * 获取Bitmap在view拉伸后的准确大小
	 * 
	 * @param bitmap
	 *            :创建的Bitmap对象
	 * @param view
	 *            ：显示Bitmap的view(通常为ImageView)
	 */
	public static Rect getFitRect(Bitmap bitmap, View view) {
		return calculateFitRect(bitmap.getWidth(), bitmap.getHeight(),
				view.getWidth(), view.getHeight());
	}

	/**
	 * 计算imageWidth*imageHeight的图片, 放在viewWidth * viewHeight的view中的实际位置。
	 * 
	 * @param imageWidth
	 *            原图片宽度的象素值.
	 * @param imageHeight
	 *            原图片高度的象素值.
	 * @param viewWidth
	 *            放置图片的view的宽度.
	 * @param viewHeight
	 *            放置图片的view的高度.
	 * @return 图片在view中的位置(left, top, right, bottom).
	 */
	public static Rect getFitRect(int imageWidth, int imageHeight,
			int viewWidth, int viewHeight) {
		return calculateFitRect(imageWidth, imageHeight, viewWidth, viewHeight);
	}

	/**
	 * Fits the image inside the view keeping its aspect ratio, shrinking only a side larger than
	 * the view, and then centres it. An infinite scale means that side already fits, and the
	 * smaller scale picks the side that fills the view. A 200x100 image in a 100x100 view becomes
	 * Rect(0, 25, 100, 75). A 50x40 image in the same view stays unscaled at Rect(25, 30, 75, 70).
	 */
	private static Rect calculateFitRect(int imageWidth, int imageHeight,
			int vw, int vh) {
		// the scale values of image to fit view
		double swidth = Double.POSITIVE_INFINITY;
		double sheight = Double.POSITIVE_INFINITY;

		if (vw < imageWidth) {
			swidth = (double) vw / imageWidth;
		}
		if (vh < imageHeight) {
			sheight = (double) vh / imageHeight;
		}

		double width;
		double height;

		if (swidth == Double.POSITIVE_INFINITY
				&& sheight == Double.POSITIVE_INFINITY) {
			width = imageWidth;
			height = imageHeight;
		} else if (swidth <= sheight) {
			// fix the width, scale height
			width = vw;
			height = imageHeight * width / imageWidth;
		} else {
			// fix the height, scale width
			height = vh;
			width = imageWidth * height / imageHeight;
		}

		// left, top, right, bottom
		int x = 0;
		int y = 0;

		if (width == vw) {
			// full width
			y = (int) Math.round((vh - height) / 2.0);
		} else if (height == vh) {
			// full height
			x = (int) Math.round((vw - width) / 2.0);
		} else {
			x = (int) Math.round((vw - width) / 2.0);
			y = (int) Math.round((vh - height) / 2.0);
		}
		return new Rect(x, y, (int) Math.ceil(width) + x,
				(int) Math.ceil(height) + y);
	}

	/**
	 * 载入Bitmap对象,并按EXIF方向信息旋转.
	 */
	public static Bitmap loadBitmap(File imgFile, int max) {
		Bitmap finalBitmap = null;
		FileInputStream fis = null;
		try {
			// An EXIF read error leaves rotation at 0, and the image is still decoded.
			int rotation = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(
						imgFile.getAbsolutePath());
				if (exifInterface != null) {
					int oreination = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					// We only recognize a subset of orientation tag values.
					switch (oreination) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					default:
						rotation = 0;
					}
				}
			} catch (IOException e) {
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inTempStorage = new byte[16 * 1024 * 2];
			// RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;// RGB_565,ARGB_8888
			fis = new FileInputStream(imgFile);
			FileDescriptor fd = fis.getFD();
			// When max is positive, a bounds-only pass chooses the sample size; otherwise the
			// image is decoded at full size.
			if (max > 0) {
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, opt);
				opt.inSampleSize = calcSampleSize(opt, max, max);
				opt.inJustDecodeBounds = false;
			}
			finalBitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);

			if (rotation > 0 && finalBitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation, finalBitmap.getWidth() / 2,
						finalBitmap.getHeight() / 2);
				Bitmap bitmap2 = Bitmap.createBitmap(finalBitmap, 0, 0,
						finalBitmap.getWidth(), finalBitmap.getHeight(),
						matrix, true);
				// createBitmap can return the same instance, so the original is recycled only when
				// a new bitmap was made.
				if (bitmap2 != finalBitmap) {
					finalBitmap.recycle();
					finalBitmap = bitmap2;
				}
			}
		} catch (IOException ex) {
			finalBitmap = null;
		} finally {
			FileUtils.closeInputQuietly(fis);
		}
		return finalBitmap;
	}

	/**
	 * Rounds each side's ratio to the request and keeps the smaller one, e.g. 4000x3000 against
	 * 1000x1000 gives 3 and 4, so 3. The longest side can therefore stay above the request, and
	 * the decoder rounds non-power-of-two values down.
	 */
	private static int calcSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		final int oHeight = opts.outHeight;
		final int oWidth = opts.outWidth;
		int insamp = 1;
		if (oWidth > reqWidth || oHeight > reqHeight) {
			final int hr = Math.round((float) oHeight / (float) reqHeight);
			final int wr = Math.round((float) oWidth / (float) reqWidth);
			insamp = hr < wr ? hr : wr;
		}
		return insamp;
	}

	/**
	 * 将Drawable对象转换为Bitmap
	 * 
	 * @param drawable
	 *            图片对象
	 * @return 转换后的Bitmap对象
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable returns its own bitmap, which stays shared with the drawable. Any other
		// drawable is drawn into a new RGB_565 bitmap of its intrinsic size, at least 2x2 because
		// that size is -1 when absent, and any exception gives null.
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			int width = Math.max(drawable.getIntrinsicWidth(), 2);
			int height = Math.max(drawable.getIntrinsicHeight(), 2);
			try {
				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Failed to create bitmap from drawable!");
				bitmap = null;
			}
		}
		return bitmap;
	}
}
