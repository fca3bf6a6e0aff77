/*
 * Draws a chart grid: the plot rectangle comes from the margin fields, the Y titles set evenly
 * spaced horizontal lines from bottom to top, the X titles set vertical lines from left to right,
 * and the two axes and a one-pixel border go on top. Subclasses can use dataLeft, dataTop,
 * dataWidth and dataHeight to draw in the same rectangle. Setters only store values and don't
 * request a redraw.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 网格图：背景、边框、坐标轴、经纬线及其刻度标题。
 * 纬线（横线）对应Y轴标题，经线（竖线）对应X轴标题。尺寸单位为像素。
 */
public class GridChart extends View {

	private int backgroudColor = Color.WHITE;
	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int borderColor = Color.GRAY;
	private int latitudeColor = Color.LTGRAY;
	private int longitudeColor = Color.LTGRAY;
	private int latitudeFontColor = Color.BLACK;
	private int longtitudeFontColor = Color.BLACK;
	private float latitudeFontSize = 14;
	private float longtitudeFontSize = 14;
	private float axisMarginTop = 5;
	/**
	 * Leaves room for the Y titles, which end just left of the plot.
	 */
	private float axisMarginLeft = 40;
	private float axisMarginRight = 5;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private List<String> axisXTitles;
	private List<String> axisYTitles;

	/**
	 * Shared with subclasses; onDraw changes its colour, size and alignment as it goes.
	 */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绘图区左边界 */
	protected float dataLeft() {
		return axisMarginLeft;
	}

	protected float dataTop() {
		return axisMarginTop;
	}

	protected float dataWidth() {
		// There is no bottom margin field; dataHeight sets the bottom gap instead.
		return getWidth() - axisMarginLeft - axisMarginRight;
	}

	/** 绘图区高度，底部留出X轴标题的位置 */
	protected float dataHeight() {
		// With X titles shown and the default 14 px font, 21 px is left below the plot; otherwise
		// only 1 px.
		return getHeight() - axisMarginTop - (displayAxisXTitle ? longtitudeFontSize * 1.5f : 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroudColor);
		float left = dataLeft(), top = dataTop();
		float right = left + dataWidth(), bottom = top + dataHeight();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);

		// 纬线与Y轴标题，从下到上均匀分布
		int n = axisYTitles == null ? 0 : axisYTitles.size();
		paint.setTextSize(latitudeFontSize);
		for (int i = 0; i < n; i++) {
			float y = n == 1 ? bottom : bottom - i * (bottom - top) / (n - 1);
			if (displayLatitude) {
				paint.setColor(latitudeColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (displayAxisYTitle) {
				paint.setColor(latitudeFontColor);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Right alignment ends the label 2 px left of the plot, and a third of the font
				// size down roughly centres it on the line.
				canvas.drawText(axisYTitles.get(i), left - 2, y + latitudeFontSize / 3, paint);
			}
		}

		// 经线与X轴标题，从左到右均匀分布
		n = axisXTitles == null ? 0 : axisXTitles.size();
		paint.setTextSize(longtitudeFontSize);
		for (int i = 0; i < n; i++) {
			// Same spacing as the horizontal lines, so the first and last fall on the plot's left
			// and right edges.
			float x = n == 1 ? left : left + i * (right - left) / (n - 1);
			if (displayLongitude) {
				paint.setColor(longitudeColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (displayAxisXTitle) {
				paint.setColor(longtitudeFontColor);
				// The outer labels align inward so they stay within the plot's width; inner ones
				// centre on their line.
				paint.setTextAlign(i == 0 ? Paint.Align.LEFT : (i == n - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER));
				// The baseline sits 1.2 font sizes below the plot, inside the 1.5-size strip that
				// dataHeight reserves.
				canvas.drawText(axisXTitles.get(i), x, bottom + longtitudeFontSize * 1.2f, paint);
			}
		}

		// 坐标轴
		paint.setColor(axisXColor);
		// The axes come after the grid lines so they are drawn over them.
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, paint);
		// 边框
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		// Minus one keeps the right and bottom edges of the border inside the view.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		// Leaves the paint in fill style with left alignment for any drawing that follows.
		paint.setTextAlign(Paint.Align.LEFT);
	}

	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public void setLongtitudeFontSize(float longtitudeFontSize) {
		this.longtitudeFontSize = longtitudeFontSize;
	}

	public void setLongtitudeFontColor(int longtitudeFontColor) {
		this.longtitudeFontColor = longtitudeFontColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		// The list is kept, not copied; its size at draw time decides how many vertical lines
		// appear.
		this.axisXTitles = axisXTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}
}
