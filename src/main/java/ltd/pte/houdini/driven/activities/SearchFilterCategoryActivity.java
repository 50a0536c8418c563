/*
 * Builds a single-choice list of active categories under an "All" entry, pre-checks the one whose
 * id came in with the launching intent, and returns the chosen id and name as the activity result.
 * The chosen id and name live in two fields. They are set first while the buttons are built and
 * afterwards only by the group's change listener. Apply reads them, Back finishes without setting
 * a result, and Reset re-checks "All" so that the listener clears them.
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

import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SearchFilterCategoryActivity extends DrivenActivity{
    /**
     * Holds the checked button's id; 0 means "All", matching the id given to the first button.
     */
    private int categoryId = 0;
    private String categoryName;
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
        // A missing extra yields 0, which leaves "All" selected.
        int requestedId = intent.getIntExtra("intent_category",0);
        categoryId = 0;
        // Stays "All" unless a category's id matches requestedId in the loop below.
        categoryName = "All";
        List<CategoryRealm> categories = CategoryRealm.getActiveCategories();

        RadioButton rb;
        paramGroup = (RadioGroup) findViewById(R.id.param_grp);

        rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
        // Id 0 marks "All"; the change listener and Reset both rely on this id.
        rb.setId(0);
        rb.setText("All");
        rb.setTypeface(font);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rb.setPadding(30,30,30,30);
        rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Checked by default; a RadioGroup keeps one checked child, so a category button added
        // later as checked takes its place.
        rb.setChecked(true);
        ViewCompat.setLayoutDirection(rb,ViewCompat.LAYOUT_DIRECTION_RTL);
        paramGroup.addView(rb);

        for (CategoryRealm category : categories) {
            rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
            // Button ids are the category ids, so a checked id turns straight back into a category
            // id; for example, checking the button of category 7 sets categoryId to 7.
            rb.setId(category.getId());
            rb.setText(category.getName());
            rb.setTypeface(font);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rb.setPadding(30,30,30,30);
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (category.getId() == requestedId) {
                // The change listener is attached only after this loop, so this first check never
                // reaches it. The id and name have to be copied here.
                categoryId = requestedId;
                categoryName = category.getName();
                rb.setChecked(true);
            }
            ViewCompat.setLayoutDirection(rb, ViewCompat.LAYOUT_DIRECTION_RTL);
            paramGroup.addView(rb);
        }

        paramGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than 0 is a category button; its label is read back as the name
                // instead of searching the category list again.
                if(checkedId!=0) {
                    categoryId = checkedId;
                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                    categoryName = rb.getText().toString();
                } else {
                    categoryId = 0;
                    categoryName = "All";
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
                // These two extras are the whole result; the id goes back under the same
                // "intent_category" key that was read from the launching intent.
                intent.putExtra("intent_category", categoryId);
                intent.putExtra("intent_category_name", categoryName);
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
