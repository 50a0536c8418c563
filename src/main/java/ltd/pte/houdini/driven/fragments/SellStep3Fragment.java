/*
 * Shows the listing description step: one text field, filled from SellActivity.currentSellingInfo
 * when the view is created and read back trimmed by getDescription.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.SellActivity;
import ltd.pte.houdini.driven.custom.DrivenFragment;

public class SellStep3Fragment extends DrivenFragment {
    public static final String TAG = SellStep3Fragment.class.getSimpleName();
    private EditText descriptionEditText;

    public static SellStep3Fragment newInstance() {
        return new SellStep3Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_step_three, container, false);
        descriptionEditText = view.findViewById(R.id.fragment_sell_step_three_description_et);
        loadDescription();
        return view;
    }

    public String getDescription() {
        // Works only after onCreateView has run, because the field is set there. Leading and
        // trailing spaces are removed.
        return descriptionEditText.getText().toString().trim();
    }

    public void loadDescription() {
        if (SellActivity.currentSellingInfo.getDescription() != null) {
            descriptionEditText.setText(SellActivity.currentSellingInfo.getDescription());
        }
    }

    public boolean validateFields(boolean showErrorMessage) {
        // Accepts any description, including an empty one; the showErrorMessage flag is not used.
        return true;
    }
}
