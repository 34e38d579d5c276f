/*
 * Image view that draws its bitmap clipped to a rounded rectangle with a stroked border, always
 * using center-crop scaling. Each image setter turns the new drawable into a bitmap and calls
 * initShader. initShader builds a BitmapShader, sizes the border and image rectangles to the
 * current view size and computes the shader matrix, so onDraw only paints two rounded rectangles.
 * The initialized and pendingUpdate flags defer that work when a setter runs before this class's
 * constructor body has finished.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldelin.linkage.R;

public class RoundedImageView extends ImageView {

	private static final int DEFAULT_ROUND_MODE = 1;
	/**
	 * Fallbacks in pixels, used when the corresponding styled attribute is absent.
	 */
	private static final int DEFAULT_CORNER_RADIUS = 15;
	private static final int DEFAULT_BORDER_WIDTH = 3;
	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;
	private BitmapShader shader;
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private final RectF imageRect = new RectF();
	private final RectF borderRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderColor = DEFAULT_BORDER_COLOR;
	private int borderWidth = DEFAULT_BORDER_WIDTH;
	private float cornerRadiusX;
	private float cornerRadiusY;
	private Bitmap bitmap;
	private boolean initialized;
	private boolean pendingUpdate;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * This constructor uses the default attributes through the three-argument constructor.
	 */
	public RoundedImageView(Context context) {
		this(context, null, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The superclass setter is called directly, because the override below only validates and
		// never applies a value.
		super.setScaleType(SCALE_TYPE);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageView,
				defStyle, 0);
		// styleable indices: 2/3 corner radii, 0 border width, 1 border color
		cornerRadiusX = a.getDimensionPixelSize(2,
				DEFAULT_CORNER_RADIUS);
		cornerRadiusY = a.getDimensionPixelSize(3,
				DEFAULT_CORNER_RADIUS);
		borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
		borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);
		a.recycle();
		// From here on initShader runs immediately; any request made earlier was recorded in
		// pendingUpdate and is replayed once.
		initialized = true;
		if (this.pendingUpdate) {
			initShader();
			this.pendingUpdate = false;
		}
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// CENTER_CROP is the only accepted value, and passing it changes nothing because it was
		// applied once in the constructor.
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", new Object[] { scaleType }));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a drawable nothing is drawn, not even the border.
		if (getDrawable() == null) {
			return;
		}
		canvas.drawRoundRect(imageRect, cornerRadiusX, cornerRadiusY,
				imagePaint);
		// The border is drawn after the image so its stroke covers the image's edge.
		canvas.drawRoundRect(borderRect, cornerRadiusX, cornerRadiusY,
				borderPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both rectangles and the matrix depend on the view's width and height, so they are
		// rebuilt on every size change.
		initShader();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		// An unchanged colour returns early, which avoids a redundant invalidate.
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		// The width changes the image inset and the matrix translation, so a full rebuild is
		// needed rather than a repaint.
		initShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		initShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(drawable);
		initShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		initShader();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			if ((drawable instanceof BitmapDrawable)) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					Bitmap created;
					// Colour drawables and drawables without a positive intrinsic size are
					// rendered into a 1x1 bitmap, which the CLAMP shader then stretches over the
					// whole rectangle.
					if ((drawable instanceof ColorDrawable) || drawable.getIntrinsicWidth() <= 0
							|| drawable.getIntrinsicHeight() <= 0) {
						created = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
					} else {
						created = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), BITMAP_CONFIG);
					}
					Canvas canvas = new Canvas(created);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
					bitmap = created;
				} catch (OutOfMemoryError e) {
				}
			}
		}
		// Returns null for a null drawable, or when allocating the bitmap throws OutOfMemoryError.
		return bitmap;
	}

	private void initShader() {
		if (!initialized) {
			pendingUpdate = true;
			return;
		}
		// With no bitmap the previous shader and rectangles stay as they were.
		if (bitmap == null) {
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(this.borderColor);
		borderPaint.setStrokeWidth(this.borderWidth);
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		// The stroke is centred on the border rectangle's edge, so the image is inset by half the
		// border width. Example: a 100x80 view with borderWidth 3 gives an inset of 1 (integer
		// division) and imageRect (1,1,99,79).
		borderRect.set(0, 0, getWidth(), getHeight());
		imageRect.set(borderWidth / 2, borderWidth / 2, borderRect.width()
				- borderWidth / 2, borderRect.height() - borderWidth / 2);
		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		float scale;
		float dx = 0.0F;
		float dy = 0.0F;
		shaderMatrix.set(null);
		// Compares aspect ratios without dividing. Example: a 200x100 bitmap in a 98x78 rect gives
		// 200*78=15600, which is greater than 98*100=9800. So scale=78/100=0.78, the scaled width
		// is 156, and dx=(98-156)/2=-29, which crops equally from both sides.
		if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
			scale = imageRect.height() / bitmapHeight;
			dx = (imageRect.width() - bitmapWidth * scale) * 0.5F;
		} else {
			scale = imageRect.width() / bitmapWidth;
			dy = (imageRect.height() - bitmapHeight * scale) * 0.5F;
		}
		shaderMatrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels by adding 0.5 and truncating toward zero, then
		// shifted by the inset. Example: dx -29 becomes (int)(-28.5)=-28, plus 1, giving -27.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth / 2,
				(int) (dy + 0.5f) + borderWidth / 2);
		shader.setLocalMatrix(shaderMatrix);
	}

}
