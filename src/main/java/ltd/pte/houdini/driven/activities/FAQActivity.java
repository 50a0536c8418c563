/*
 * Shows the FAQ screen: a custom toolbar with a back control and a tutorial link, above an
 * expandable list whose groups and rows come from FAQExpandableListAdapter. Both toolbar controls
 * only navigate; nothing is fetched here.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.FAQExpandableListAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class FAQActivity extends DrivenActivity {

    CustomFontTextView tutorialButton;
    LinearLayout back_button;
    ExpandableListView faq_lv;
    ExpandableListAdapter faqListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        faq_lv = (ExpandableListView) findViewById(R.id.faq_expandable_list);
        back_button = (LinearLayout) findViewById(R.id.activity_faq_custom_toolbar_back_ll);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the normal back behaviour, so this closes the screen just as the hardware
                // back key would.
                onBackPressed();
            }
        });

        tutorialButton = (CustomFontTextView) findViewById(R.id.activity_faq_custom_toolbar_tutorial_tv);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tutorial opens on top while this screen stays on the stack, so leaving the
                // tutorial comes back here.
                Intent intent = new Intent(FAQActivity.this, TutorialActivity.class);
                startActivity(intent);
            }
        });

        this.faqListAdapter = new FAQExpandableListAdapter(FAQActivity.this);
        faq_lv.setAdapter(this.faqListAdapter);
    }
}
