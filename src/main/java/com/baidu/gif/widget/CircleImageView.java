/*
 * Draws an ImageView's image clipped to a circle, oval or rounded rectangle, with an optional
 * stroke border, by painting through a BitmapShader in place of ImageView's own drawing. Each new
 * drawable is turned into a bitmap and the shader is rebuilt from it. Size changes recompute the
 * image and border rects and rescale the shader so the bitmap covers the view like center-crop.
 * Shape, corner radius, border size and colour come from ShapeImageView attributes and can be
 * changed by setters, and the scale type is held at CENTER_CROP.
 */
package com.baidu.gif.widget;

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

import com.baidu.gif.R;

public class CircleImageView extends ImageView {

    private static final int DEFAULT_BORDER_WIDTH = 2;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Shape codes matched against the shape attribute; any value other than circle or oval draws a
     * rounded rectangle, which with radius 0 is a plain rectangle.
     */
    public static int SHAPE_RECT = 1;
    public static int SHAPE_CIRCLE = 2;
    public static int SHAPE_OVAL = 3;

    private float borderSize = 0;
    private int borderColor = Color.WHITE;
    private int shape = SHAPE_CIRCLE;
    private float roundRadius = 0;

    private Paint imagePaint = new Paint();
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;

    private BitmapShader shader;

    // rect for the image
    private RectF imageRect = new RectF();

    // rect for the border
    private RectF borderRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        imagePaint.setAntiAlias(true);
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * A BitmapDrawable gives its own bitmap; a ColorDrawable has no size, so it is drawn into a
     * 2x2 bitmap; other drawables are drawn at their intrinsic size, and if that fails, for
     * example with no intrinsic size, the result is null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;
                if (drawable instanceof ColorDrawable) {
                    bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(),
                        canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void updateShader() {
        // the paint is still null while the super constructor runs
        if (imagePaint == null) return;

        // Without a bitmap only a redraw is requested.
        if (bitmap == null) {
            invalidate();
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);

        // Resets to identity so scale and translation do not pile up over repeated calls.
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // scale to fill the view and center the bitmap
        scale = Math.max(1.0f * getWidth() / bitmap.getWidth(), 1.0f * getHeight() / bitmap.getHeight());
        // Centres the scaled bitmap; e.g. a 200x100 view with a 100x100 bitmap gives scale 2, dx 0
        // and dy -50, cropping 50 px top and bottom. Before layout the width is 0 and the scale 0,
        // until onSizeChanged runs this again.
        dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        dy = (getHeight() - bitmap.getHeight() * scale) / 2;

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        invalidate();
    }

    private void initAttributes(AttributeSet attrs) {
        final TypedArray typedArray;

        typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.ShapeImageView);

        // Each value falls back to the field's current default when the attribute is absent.
        shape = typedArray.getInt(R.styleable.ShapeImageView_shape, shape);
        roundRadius = typedArray.getDimension(R.styleable.ShapeImageView_round_radius, roundRadius);
        borderSize = typedArray.getDimension(R.styleable.ShapeImageView_border_size, borderSize);
        borderColor = typedArray.getColor(R.styleable.ShapeImageView_border_color, borderColor);

        typedArray.recycle();
    }

    private void updateRects() {
        imageRect.top = 0;
        imageRect.left = 0;
        imageRect.right = getWidth();
        imageRect.bottom = getHeight();

        // Insets the border rect by half the stroke, since a stroke is centred on its path; a 4 px
        // border gives a rect from 2 to width minus 2, so the stroke stays inside the view.
        borderRect.top = borderSize / 2.0f;
        borderRect.left = borderSize / 2.0f;
        borderRect.right = getWidth() - borderSize / 2.0f;
        borderRect.bottom = getHeight() - borderSize / 2.0f;
    }

    @SuppressWarnings("unused")
    public int getBorderColor() {
        return borderColor;
    }

    @SuppressWarnings("unused")
    public float getBorderSize() {
        return borderSize;
    }

    @SuppressWarnings("unused")
    public float getRoundRadius() {
        return roundRadius;
    }

    @SuppressWarnings("unused")
    public int getShape() {
        return shape;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            if (shape == SHAPE_CIRCLE) {
                // Centred circle whose diameter is the smaller side of the view.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(),
                        getHeight()) / 2, imagePaint);
            } else if (shape == SHAPE_OVAL) {
                canvas.drawOval(imageRect, imagePaint);
            } else {
                canvas.drawRoundRect(imageRect, roundRadius, roundRadius, imagePaint);
            }
        }

        if (borderSize > 0) {
            if (shape == SHAPE_CIRCLE) {
                // The radius is reduced by half the border so the stroke sits just inside the
                // edge.
                canvas.drawCircle(imageRect.right / 2, imageRect.bottom / 2, Math.min(imageRect.right,
                        imageRect.bottom) / 2 - borderSize / 2, borderPaint);
            } else if (shape == SHAPE_OVAL) {
                canvas.drawOval(borderRect, borderPaint);
            } else {
                canvas.drawRoundRect(borderRect, roundRadius, roundRadius, borderPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The shader scale depends on the view size, so it is rebuilt here along with the rects.
     */
    @Override
    protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
        super.onSizeChanged(width, height, previousWidth, previousHeight);
        updateRects();
        updateShader();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Only the border rect depends on the border size, so the shader is not rebuilt.
     */
    public void setBorderSize(int borderWidth) {
        this.borderSize = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        updateRects();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Reads back the drawable ImageView stored, then rebuilds the shader from it.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @SuppressWarnings("unused")
    public void setRoundRadius(float radius) {
        this.roundRadius = radius;
        invalidate();
    }

    /**
     * Any type other than CENTER_CROP throws; CENTER_CROP itself is accepted but not passed on, as
     * the constructor already set it.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.CENTER_CROP) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * The shader does not depend on shape, so only a redraw is needed.
     */
    @SuppressWarnings("unused")
    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }
}
