package cn.garnobex.androidcharts.common;

/**
 * Render of a chart over its data.
 * 
 * @param <C>
 *            chart
 * @param <D>
 *            data
 */
public interface IRender<C, D> {
}
