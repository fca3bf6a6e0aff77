/*
 * Draws each LineEntity as a polyline over the grid that the superclass paints. Values are mapped
 * linearly from the minValue..maxValue range onto the data area's height, and points are spaced
 * evenly across its width. The setters only store state, and onDraw reads it on the next draw,
 * changing the shared paint's style and width while it runs.
 */
package com.jalderen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.garnobex.androidcharts.entity.LineEntity;

import com.jalderen.app.common.Constants;

import java.util.List;

/**
 * 多条折线图：每条线按其颜色和线宽画在网格之上。
 * 第i个点位于绘图区宽度的 i/maxPointNum 处，最多画 maxPointNum 个点；
 * 值为 Constants.CURVE_NO_DOT_Y 的点不画（断开折线）。
 */
public class MAChart extends GridChart {

	private int maxPointNum;
	private float maxValue;
	private float minValue;
	private List<LineEntity> lineData;

	public MAChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// If maxValue is not above minValue, the scale would divide by zero or flip, so only the
		// grid is drawn until the bounds are set apart.
		if (lineData == null || maxValue <= minValue)
			return;
		float left = dataLeft(), width = dataWidth();
		float bottom = dataTop() + dataHeight(), height = dataHeight();
		paint.setStyle(Paint.Style.STROKE);
		for (LineEntity line : lineData) {
			List<?> data = line == null ? null : line.getLineData();
			if (data == null || data.isEmpty())
				continue;
			// With maxPointNum at 0 or below, every point is drawn and spacing uses the data size,
			// so the last point lands at (count-1)/count of the width; otherwise data past
			// maxPointNum is ignored.
			int count = maxPointNum > 0 ? Math.min(maxPointNum, data.size()) : data.size();
			int num = maxPointNum > 0 ? maxPointNum : count;
			Path path = new Path();
			boolean penDown = false;
			for (int i = 0; i < count; i++) {
				Object value = data.get(i);
				// A gap value or a non-number lifts the pen, so the next drawable point starts a
				// new segment with moveTo instead of joining across the gap.
				if (!(value instanceof Number) || ((Number) value).floatValue() == Constants.CURVE_NO_DOT_Y) {
					penDown = false;
					continue;
				}
				float x = left + width * i / num;
				// With minValue 0, maxValue 100, height 200 and a value of 25, y is 50 pixels
				// above the data area's bottom.
				float y = bottom - (((Number) value).floatValue() - minValue) / (maxValue - minValue) * height;
				if (penDown) {
					path.lineTo(x, y);
				} else {
					path.moveTo(x, y);
					penDown = true;
				}
			}
			paint.setColor(line.getLineColor());
			paint.setStrokeWidth(line.getStrokeWidth());
			canvas.drawPath(path, paint);
		}
		// The loop left the paint in stroke mode with the last line's width.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
	}
}
