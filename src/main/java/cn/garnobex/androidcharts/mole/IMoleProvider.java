package cn.garnobex.androidcharts.mole;

/**
 * Supplies mole objects to a chart render.
 */
public interface IMoleProvider {
}
