/*
 * Holds one chart data point as two strings, a rate and a full date-time, and can return either
 * the whole date string or only its clock part.
 */
package cn.garnobex.androidcharts.entity;

/**
 * Data entity in chart.
 */
public class DateValueEntity implements IHasDate {
    
    private String rate;
    private String date;

    public DateValueEntity(final String value, final String date) {
        this.rate = value;
        this.date = date;
    }

    /**
     * Returns characters 11 to 15, which is the HH:mm part of a "yyyy-MM-dd HH:mm:ss" string;
     * shorter strings throw StringIndexOutOfBoundsException.
     */
    public String getDate() {
        return date.substring(11, 16);
    }
    
    public String getDateFull(){
    	return date;
    }
    public void setDate(final String date) {
        this.date = date;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(final String value) {
        this.rate = value;
    }
    

}
