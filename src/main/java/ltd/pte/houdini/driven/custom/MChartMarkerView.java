/*
 * Shows a popup for a highlighted chart point, filled from the ListingOffer at the point's x
 * index. The popup and its arrow are positioned from where that point lies among the offers. The
 * constructor scans the offers for the highest and lowest amount, which setMaxMinValue can
 * replace. refreshContent then stores the horizontal and vertical offset factors that getXOffset
 * and getYOffset read afterwards.
 */
package ltd.pte.houdini.driven.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;

public class MChartMarkerView extends MarkerView {
    private ImageView top_triangle_iv;
    private ImageView bottom_triangle_iv;
    private TextView date_tv, value_tv, name_tv;
    private Context context;
    private List<ListingOffer> offers;
    /**
     * The divisor and multiplier are set per highlight in refreshContent and read by the offset
     * getters.
     */
    private float xOffsetModifier = 2.0f, yOffsetModifier = 0.85f;
    private float maxValue, minValue, middleValue;

    public MChartMarkerView(Context context, int layoutRsrcId, ArrayList<ListingOffer> offers) {
        super(context, layoutRsrcId);
        this.context = context;
        this.offers = offers;
        date_tv = (TextView) findViewById(R.id.custom_chart_marker_view_date);
        name_tv = (TextView) findViewById(R.id.custom_chart_marker_view_name);
        value_tv = (TextView) findViewById(R.id.custom_chart_marker_view_value);
        top_triangle_iv = (ImageView) findViewById(R.id.custom_chart_marker_view_arrow_top);
        bottom_triangle_iv = (ImageView) findViewById(R.id.custom_chart_marker_view_arrow_bottom);
        maxValue = 0;
        minValue = Float.MAX_VALUE;
        middleValue = 0;

        // An empty list leaves maxValue at 0 and minValue at Float.MAX_VALUE; an offer whose
        // amount throws is logged and skipped.
        for(ListingOffer offer:offers) {
            try {
                if ( (float) offer.getAmount() > maxValue) {
                    maxValue = (float) offer.getAmount();
                }
                if ( (float) offer.getAmount() < minValue) {
                    minValue = (float) offer.getAmount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        middleValue = (maxValue + minValue) / 2;
    }

    public void setMaxMinValue(float maxValue, float minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        middleValue = (maxValue + minValue) / 2;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry x values must be indices into offers.
        ListingOffer offer = offers.get((int) entry.getX());
        date_tv.setText(offer.getCreatedAt());
        name_tv.setText(offer.getUserId() +"");
        value_tv.setText("$" + NumberFormat.getNumberInstance(Locale.US).format(entry.getY()));

        // A divisor of 2.0 centres the marker on the point. 3.6 for the first point places most of
        // the marker to its right, and 1.1 for the last places most of it to the left. With a
        // single offer, index 0 takes the first branch.
        if ( (int) entry.getX() == 0)
            xOffsetModifier = 3.6f;
        else if ((int) entry.getX() == (offers.size() - 1))
            xOffsetModifier = 1.1f;
        else
            xOffsetModifier = 2.0f;

        // Measures with unspecified size so that getMeasuredWidth below has a value.
        measure(0,0);

        if (entry.getY() > middleValue) {
            float tempMiddle = maxValue - middleValue;
            float tempY = entry.getY() - middleValue;
            // Both differences keep their fractional part. Example: max 300, min 100, y
            // 250 gives 50/100 = 0.5, and getYOffset returns −0.5 × height.
            yOffsetModifier = tempY / tempMiddle;
            bottom_triangle_iv.setVisibility(View.GONE);
            top_triangle_iv.setVisibility(View.VISIBLE);
            // The arrow moves to the same fraction of the width that getXOffset shifts by, minus
            // half its own width, so it sits over the point. A width of 360 at divisor 2.0 puts
            // its centre at 180.
            int pos = (int) (getMeasuredWidth() / xOffsetModifier) - (top_triangle_iv.getWidth() / 2);
            top_triangle_iv.setTranslationX(pos);
        } else {
            bottom_triangle_iv.setVisibility(View.VISIBLE);
            top_triangle_iv.setVisibility(View.GONE);
            // Points at or below the midpoint use a fixed factor, which raises the marker by 85%
            // of its height.
            yOffsetModifier = 0.85f;
            int pos =  (int) (getMeasuredWidth() / xOffsetModifier) - (bottom_triangle_iv.getWidth() / 2);
            bottom_triangle_iv.setTranslationX(pos);
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // shifts the marker-view horizontally relative to the selected value
        return (int) -(getWidth() / xOffsetModifier);
    }

    @Override
    public int getYOffset(float ypos) {
        // shifts the marker-view vertically relative to the selected value
        return (int) -(getHeight() * yOffsetModifier);
    }
}
