/*
 * ImageView that first draws its image, then paints a filled amber circle of 6 dp radius in the
 * top-left corner and writes sequenceStr over it in bold orange. Numbers of 10 or more are drawn
 * in smaller text. setSequenceStr supplies the text, and dip2px converts dp to pixels using the
 * display density.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 *自定義imageview，在圖片上顯示數字 
 * 
 */
public class DrawImageView extends ImageView {
	private final Context context;
	private final Paint paint;
	/**
	 * Starts empty, and the setter ignores null, so onDraw never receives a null string.
	 */
	private String sequenceStr = "";

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//畫圓
		int margin_out = dip2px(context, 0f);
		int radius = dip2px(context, 6f);
		// Placing the centre one pixel past the radius keeps the circle inside the left and top
		// edges; at density 2 the radius is 12 px and the centre is (13, 13).
		int x=radius+1;
		paint.setARGB(255, 255, 218, 118);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, x, radius + margin_out, paint);

		//畫文字
		String writeStr = sequenceStr;
		Paint myPaint = new Paint(); 
		myPaint.setDither(true); //防抖動
		myPaint.setFilterBitmap(true); //設定過濾
		//文字抗鋸齒
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        pt.setARGB(255, 255, 218, 118);
        pt.setTypeface(Typeface.DEFAULT_BOLD);
		
		pt.setColor(Color.parseColor("#E79400"));
		
		// parseInt throws NumberFormatException for any non-numeric text, so only digit strings
		// should be set; an empty string skips the parse and takes the else branch, drawing
		// nothing visible.
		if (writeStr != null && writeStr.length() > 0 && Integer.parseInt(writeStr) >= 10) { //數字大於等於10時字體變小
			pt.setTextSize(22);
			// The smaller two-digit text starts 14 px left of centre instead of 8.5 px, because it
			// is wider.
			canvas.drawText(writeStr, x-14, x+8.5f, pt);
		} else {
			pt.setTextSize(28);
			canvas.drawText(writeStr, x-8.5f, x+8.5f, pt);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	}
	
	/** 取得要在圖片上顯示的數字 */
	public String getSequenceStr() {
		return sequenceStr;
	}

	/** 設定要在圖片上顯示的數字 */
	public void setSequenceStr(String sequenceStr) {
		if(null != sequenceStr)
			this.sequenceStr = sequenceStr;
	}
	
	/**
	 * 根據手機的解析度從 dp 的單位 轉成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 6 dp at density 1.75 is
		// 10.5, plus 0.5 gives 11.
		return (int) (dpValue * scale + 0.5f);
	}
}
