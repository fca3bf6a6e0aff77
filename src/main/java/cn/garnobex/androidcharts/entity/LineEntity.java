/*
 * Holds one series of a line chart as a plain bean: a title, a colour int, a stroke width, a line
 * type string and the value list, each read and replaced through its getter and setter with no
 * checks.
 */
package cn.garnobex.androidcharts.entity;

import java.util.List;

/**
 * One line of a line chart: title, colour, stroke width, line type and data.
 * 
 * @param <T>
 *            value type
 */
public class LineEntity<T> {

    private String title;
    private int lineColor;
    /**
     * Starts at 1, so a series whose width was never set still gets a one-unit stroke.
     */
    private float strokeWidth = 1f;
    private String lineType;
    private List<T> lineData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public List<T> getLineData() {
        return lineData;
    }

    public void setLineData(List<T> lineData) {
        // The given list itself is kept, so later changes to it show through getLineData.
        this.lineData = lineData;
    }
}
