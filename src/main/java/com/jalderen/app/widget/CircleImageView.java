/*
 * Draws the view's bitmap clipped to a circle centred in the padded area, scaled so its shorter
 * side fills the diameter, with an optional ring border. Border width and colour come from XML
 * attributes at construction, and a drawable that isn't a BitmapDrawable falls back to normal
 * ImageView drawing.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalderen.app.R;

/**
 * 圆形头像：把图片裁成圆形，外加 border_width 宽、border_color 色的边框。
 * 图片仍按 ImageView 的方式保存，getDrawable 返回 setImageBitmap 设置的 BitmapDrawable。
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		// The TypedArray must not be read after recycle, so both values are taken first.
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bmp = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// A null or recycled bitmap falls back to normal drawing, so no shader is built from a
		// recycled bitmap.
		if (bmp == null || bmp.isRecycled()) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle fits the smaller padded side; a 100 by 80 area gives radius 40.
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
		// A zero or negative radius, as before layout or when padding exceeds the size, draws
		// nothing.
		if (radius <= 0)
			return;
		// 居中裁剪：短边缩放到直径
		float scale = 2 * radius / Math.min(bmp.getWidth(), bmp.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the circle: a 200 by 100 bitmap at radius 40 scales by 0.8
		// to 160 by 80 and shifts 80 left of cx, cropping the sides.
		matrix.postTranslate(cx - bmp.getWidth() * scale / 2, cy - bmp.getHeight() * scale / 2);
		// CLAMP repeats edge pixels for any point outside the bitmap.
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		// The image circle shrinks by the full border width so the ring covers its edge.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius minus half the width puts the ring's
			// outer edge on the circle: radius 40 with border 4 strokes at 38, covering 36 to 40,
			// just where the image ends.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
