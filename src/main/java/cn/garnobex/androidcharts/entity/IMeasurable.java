package cn.garnobex.androidcharts.entity;

/**
 * Measurable data of a chart.
 */
public interface IMeasurable {
}
