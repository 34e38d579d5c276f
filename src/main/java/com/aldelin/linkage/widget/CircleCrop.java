/*
 * Glide transformation that centre-crops the incoming bitmap to a square on its shorter side and
 * paints that square as an anti-aliased circle on a pooled ARGB_8888 bitmap of the same side
 * length.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation {

    public CircleCrop(Context context) {
        super(context);
    }

    /**
     * The output side length comes from the input's shorter edge; outWidth and outHeight are not
     * consulted.
     */
    @Override protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropToCircle(bitmapPool, toTransform);
    }

    private static Bitmap cropToCircle(BitmapPool pool, Bitmap inBitmap) {
        if (inBitmap == null)
            return null;

        // For a 300x200 input, size is 200, x is 50 and y is 0, so the middle 200x200 square is
        // kept.
        int size = Math.min(inBitmap.getWidth(), inBitmap.getHeight());
        int x = (inBitmap.getWidth() - size) / 2;
        int y = (inBitmap.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(inBitmap, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Centre and radius are both half the side, so the circle touches all four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * The class name serves as the cache key, which stays stable because the transformation takes
     * no parameters.
     */
    @Override public String getId() {
        return getClass().getName();
    }
}
