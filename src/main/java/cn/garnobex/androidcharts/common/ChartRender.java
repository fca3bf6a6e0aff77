package cn.garnobex.androidcharts.common;

import cn.garnobex.androidcharts.entity.IMeasurable;
import cn.garnobex.androidcharts.mole.IMoleProvider;

import com.jalderen.app.widget.GridChart;

/**
 * grid based chart render implemented.
 * 
 * @param <CHART>
 *            Grid based chart
 * @param <DATA>
 *            Measurable data
 */
public abstract class ChartRender<CHART extends GridChart, DATA extends IMeasurable> implements IRender<CHART, DATA> {
    /**
     * Supplies mole objects to this render; stays null until the owner assigns it.
     */
    public IMoleProvider provider;
}
