/*
 * Chart x-axis formatter that treats each axis value as an index into the offer list and labels it
 * with that offer's stored creation text, with no decimals. The list is held by reference, so it
 * must have an entry for every index the chart asks for.
 */
package ltd.pte.houdini.driven.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ltd.pte.houdini.driven.models.pojo.ListingOffer;

public class DayValueFormatter implements AxisValueFormatter {

    private DateFormat mDataFormat;
    private Date mDate;
    private ArrayList<ListingOffer> offersData;

    public DayValueFormatter(ArrayList<ListingOffer> offers) {
        this.offersData = offers;
        this.mDataFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        this.mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated to an index, so 2.0 and 2.9 both read offers[2].
        return offersData.get((int) value).getCreatedAt();
    }

    private String getHour(long timestamp){
        try{
            // The timestamp is taken as seconds and scaled to milliseconds. The single Date is
            // reused on every call, and any failure yields the fixed text "xx".
            mDate.setTime(timestamp*1000);
            return mDataFormat.format(mDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
