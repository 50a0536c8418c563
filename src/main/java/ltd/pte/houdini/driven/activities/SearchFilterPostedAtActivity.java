/*
 * Offers a single choice among the "posted at" options in FilterBy.POSTED_AT_OPTIONS, under an
 * "All" entry, and reuses the category filter's layout. It returns the chosen option's server
 * string as the activity result. The option passed in by the launching intent is pre-checked by
 * comparing server strings without regard to case. The chosen value is kept in a field set from
 * the intent and afterwards by the group's change listener. Apply returns it, Back finishes with
 * no result, and Reset re-checks "All".
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SearchFilterPostedAtActivity extends DrivenActivity{
    /**
     * Starts as the string from the intent; if that extra is absent it is null, no option matches,
     * and Apply returns null unless the selection changes.
     */
    private String selectedPostedAtOptionServerString = "";
    /**
     * Display name of the checked option; it is set along with the server string but is not put
     * into the result.
     */
    private String optionDisplayString = "All";
    private RadioGroup paramGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_category);

        Typeface font = Typeface.createFromAsset(getAssets(), "Exo-Medium.otf");
        ImageButton btnBack = (ImageButton) findViewById(R.id.activity_search_filter_category_custom_toolbar_back_button);
        CustomFontTextView btnReset =(CustomFontTextView) findViewById(R.id.filter_category_reset);
        CustomFontTextView btnApply = (CustomFontTextView) findViewById(R.id.filter_category_apply_button);

        Intent intent = getIntent();
        selectedPostedAtOptionServerString = intent.getStringExtra("intent_search_posted_at_filter");
        FilterBy.PostedAtOption[] options = FilterBy.POSTED_AT_OPTIONS;

        RadioButton rb;
        paramGroup = (RadioGroup) findViewById(R.id.param_grp);

        rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
        // Id 0 is kept for "All"; options use ids from 100 up, so they cannot meet it.
        rb.setId(0);
        rb.setText("All");
        rb.setTypeface(font);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rb.setPadding(30,30,30,30);
        rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rb.setChecked(true);
        ViewCompat.setLayoutDirection(rb,ViewCompat.LAYOUT_DIRECTION_RTL);
        paramGroup.addView(rb);

        for (int i = 0; i < options.length; i++) {
            FilterBy.PostedAtOption option = options[i];
            rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
            // The id is the array index plus 100, and the listener subtracts 100 to get the option
            // back; for example, id 102 is POSTED_AT_OPTIONS[2].
            rb.setId(i+100);
            rb.setText(option.getName());
            rb.setTypeface(font);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rb.setPadding(30,30,30,30);
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The server string field already holds the incoming value, so only the display name
            // is copied here; the listener is not attached yet and does not see this check.
            if (option.getServerString().equalsIgnoreCase(selectedPostedAtOptionServerString)) {
                optionDisplayString = option.getName();
                rb.setChecked(true);
            }
            ViewCompat.setLayoutDirection(rb, ViewCompat.LAYOUT_DIRECTION_RTL);
            paramGroup.addView(rb);
        }

        paramGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId!=0) {
                    FilterBy.PostedAtOption option = FilterBy.POSTED_AT_OPTIONS[checkedId - 100];
                    selectedPostedAtOptionServerString = option.getServerString();
                    optionDisplayString = option.getName();
                } else {
                    // Choosing "All" sets both the server string and the display name to "All".
                    selectedPostedAtOptionServerString = optionDisplayString = "All";
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_search_posted_at_filter", selectedPostedAtOptionServerString);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ConstantConditions
                ((RadioButton) paramGroup.findViewById(0)).setChecked(true);
            }
        });
    }
}
