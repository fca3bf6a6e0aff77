/*
 * Contract for entities exposing a date string through getter and setter.
 */
package cn.garnobex.androidcharts.entity;

public interface IHasDate {

	public String getDate() ;

	public void setDate(final String date) ;

}
