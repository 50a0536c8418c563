/*
 * Shows the first step of a vehicle sale form, in which the user picks an owner id type and enters
 * an owner id, plate, price, mileage and contact details. Starting values come from the arguments
 * set by newInstance, or from the saved state after recreation, and onSaveInstanceState writes
 * them back under the same keys. The spinner listener keeps the ltaOwnerIdType field and the id
 * labels in step with the selected position. The hosting code reads the entries through the
 * getters and setters, and calls validateFields to check the owner id, plate and price before
 * moving on. The views exist only after onCreateView, so every getter and setter needs the view to
 * be created first.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.models.LtaOwnerIdType;

public class SellStep1Fragment extends DrivenFragment {
    public static final String TAG = "SellStep1Fragment";
    private EditText vehiclePlateEditText;
    private Spinner ownerIdTypeSpinner;
    private EditText nricEditText;
    private EditText mileageEditText;
    private EditText contactNameEditText;
    private EditText contactNumberEditText;
    private EditText sellingPriceEditText;

    /**
     * Holds the owner id type last chosen in the spinner and starts as SINGAPORE_NRIC until the
     * listener runs.
     */
    private LtaOwnerIdType ltaOwnerIdType = LtaOwnerIdType.SINGAPORE_NRIC;

    public SellStep1Fragment() {
        super();
    }

    /**
     * The bundle keys written here must match the keys read in onCreateView and written in
     * onSaveInstanceState, or restored fields come back empty.
     */
    public static SellStep1Fragment newInstance(LtaOwnerIdType ltaOwnerIdType, String ownerIdValue, String vehiclePlateNumber, String sellingPrice, String mileage, String contactName, String contactNumber) {
        SellStep1Fragment sellFragmentB = new SellStep1Fragment();

        Bundle args = new Bundle();
        args.putSerializable("sell_fragment_one_lta_owner_id_type", ltaOwnerIdType);
        args.putString("sell_fragment_one_nric", ownerIdValue);
        args.putString("sell_fragment_one_license_plate", vehiclePlateNumber);
        args.putString("sell_fragment_one_listing_price", sellingPrice);
        args.putString("sell_fragment_one_mileage", mileage);
        args.putString("sell_fragment_one_contact_name", contactName);
        args.putString("sell_fragment_one_contact_number", contactNumber);
        sellFragmentB.setArguments(args);

        return sellFragmentB;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_sell_step_one, container, false);

        // Saved state replaces the arguments entirely rather than merging with them. One of the
        // two must be present, because bundle is read below without a null check.
        Bundle bundle = getArguments();
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }

        ownerIdTypeSpinner = (Spinner) layout.findViewById(R.id.fragment_sell_step_one_owner_id_type_sv);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sell_fragment_one_dropdown_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ownerIdTypeSpinner.setAdapter(adapter);

        // Both arrays are indexed by spinner position, so each needs at least as many entries as
        // the dropdown array. Otherwise, selecting a later entry throws an out-of-bounds error.
        final String[] ownerIdLabelArray = getResources().getStringArray(R.array.sell_fragment_one_ownerId_hint_label);
        final String[] ownerIdPrefixArray = getResources().getStringArray(R.array.sell_fragment_one_ownerId_hint_prefix);

        ownerIdTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) layout.findViewById(R.id.fragment_sell_step_one_nric_tv)).setText(ownerIdLabelArray[position] +" (last 5 characters)");
                ((TextView) layout.findViewById(R.id.fragment_sell_step_one_nric_prefix_tv)).setText(ownerIdPrefixArray[position]);
                Log.d(TAG, position + " selected with id " + id + ownerIdTypeSpinner.getSelectedItem().toString());
                // Maps each position in the dropdown array to an owner id type. The order of the
                // cases must follow the order of the entries in that resource, and any position
                // above 12 falls back to SINGAPORE_NRIC.
                switch (position) {
                    case 0:
                        ltaOwnerIdType = LtaOwnerIdType.SINGAPORE_NRIC;
                        break;
                    case 1:
                        ltaOwnerIdType = LtaOwnerIdType.COMPANY;
                        break;
                    case 2:
                        ltaOwnerIdType = LtaOwnerIdType.LIMITED_LIABILITY_PARTNERSHIP;
                        break;
                    case 3:
                        ltaOwnerIdType = LtaOwnerIdType.LIMITED_PARTNERSHIP;
                        break;
                    case 4:
                        ltaOwnerIdType = LtaOwnerIdType.BUSINESS;
                        break;
                    case 5:
                        ltaOwnerIdType = LtaOwnerIdType.CLUB;
                        break;
                    case 6:
                        ltaOwnerIdType = LtaOwnerIdType.MALAYSIA_NRIC;
                        break;
                    case 7:
                        ltaOwnerIdType = LtaOwnerIdType.FOREIGN_COMPANY;
                        break;
                    case 8:
                        ltaOwnerIdType = LtaOwnerIdType.FOREIGN_IDENTIFICATION_NUMBER;
                        break;
                    case 9:
                        ltaOwnerIdType = LtaOwnerIdType.FOREIGN_PASSPORT;
                        break;
                    case 10:
                        ltaOwnerIdType = LtaOwnerIdType.GOVERNMENT;
                        break;
                    case 11:
                        ltaOwnerIdType = LtaOwnerIdType.PROFESSIONAL;
                        break;
                    case 12:
                        ltaOwnerIdType = LtaOwnerIdType.STATUTORY_BOARD;
                        break;
                    default:
                        ltaOwnerIdType = LtaOwnerIdType.SINGAPORE_NRIC;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, the spinner is forced back to the first entry so that
                // a type is always chosen.
                ownerIdTypeSpinner.setSelection(0);
            }
        });

        // This local shadows the field and is used only to pick the starting spinner position. The
        // field itself is set by the listener once the selection is delivered.
        LtaOwnerIdType ltaOwnerIdType = (LtaOwnerIdType) bundle.getSerializable("sell_fragment_one_lta_owner_id_type");
        int defaultTypePosition = 0;
        if (ltaOwnerIdType != null) {
            defaultTypePosition = ltaOwnerIdType.getPosition();
        }
        // The listener is attached before this call, so the restored selection reaches it and
        // updates the labels and ltaOwnerIdType. For example, if getPosition() returns 6, the
        // spinner shows entry 6 and the field becomes MALAYSIA_NRIC.
        ownerIdTypeSpinner.setSelection(defaultTypePosition);


        nricEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_nric_et);
        vehiclePlateEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_license_plate_et);
        sellingPriceEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_listing_price_et);
        mileageEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_mileage_et);
        contactNameEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_contact_name_et);
        contactNumberEditText = (EditText) layout.findViewById(R.id.fragment_sell_step_one_contact_number_et);

        nricEditText.setText(bundle.getString("sell_fragment_one_nric", ""));
        vehiclePlateEditText.setText(bundle.getString("sell_fragment_one_license_plate", ""));

        // A stored price of "0" is shown as an empty field rather than as a zero. Any other value,
        // including an empty one, is shown as it is.
        String sellingPrice = bundle.getString("sell_fragment_one_listing_price", "");
        if (sellingPrice.equalsIgnoreCase("0")) {
            sellingPriceEditText.setText("");
        } else {
            sellingPriceEditText.setText(sellingPrice);
        }

        mileageEditText.setText(bundle.getString("sell_fragment_one_mileage", ""));
        contactNameEditText.setText(bundle.getString("sell_fragment_one_contact_name", ""));
        contactNumberEditText.setText(bundle.getString("sell_fragment_one_contact_number", ""));

        return layout;
    }

    /**
     * Stores the current field values so they can be restored in onCreateView.
     *
     * @param outState bundle the field values are written to
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the type most recently set by the listener, which onCreateView then turns
        // back into a spinner position.
        outState.putSerializable("sell_fragment_one_lta_owner_id_type", ltaOwnerIdType);
        outState.putString("sell_fragment_one_nric", nricEditText.getText().toString());
        outState.putString("sell_fragment_one_license_plate", vehiclePlateEditText.getText().toString());
        outState.putString("sell_fragment_one_listing_price", sellingPriceEditText.getText().toString());
        outState.putString("sell_fragment_one_mileage", mileageEditText.getText().toString());
        outState.putString("sell_fragment_one_contact_name", contactNameEditText.getText().toString());
        outState.putString("sell_fragment_one_contact_number", contactNumberEditText.getText().toString());
    }

    /**
     * Takes in a boolean value on whether to show the reason for failing.
     *
     * @param showFailureReason shows a toast notification discussing why form filling is a failure
     * @return true if all fields are valid.
     */
    public boolean validateFields(boolean showFailureReason) {
        // Only the owner id, plate, price and mileage are checked. The contact name and number are
        // never validated here.
        String ownerIdValue = nricEditText.getText().toString().trim();
        String vehiclePlate = vehiclePlateEditText.getText().toString().trim();
        String sellingPrice = sellingPriceEditText.getText().toString().trim();
        String mileageValue = mileageEditText.getText().toString().trim();

        boolean isValid = true;
        // Each failed check appends its own line to this text, so the toast lists every problem at
        // once, one per line.
        String notificationMessage = "";

        // Uppercasing lets lowercase input pass, so "1234a" is accepted. The same
        // four-digits-then-letter pattern is applied whatever owner id type is selected.
        boolean nricLooksValid = ownerIdValue.trim().toUpperCase().matches("^[0-9]{4}[A-Z]$");
        if (!nricLooksValid) {
            isValid = false;
            notificationMessage += "Please make sure you enter in the last 5 characters of your Singapore NRIC.\n";
        }
        boolean carPlateLooksValid = isValidCarplate(vehiclePlate);
        if (!carPlateLooksValid) {
            isValid = false;
            notificationMessage += "Please make sure you have entered a valid Singapore license plate number.\n";
        }

        boolean sellPriceIsValidValue = true;
        try {
            // Empty text, non-digits and numbers outside the int range throw here and are rejected
            // with the same message as zero or a negative number.
            if (Integer.parseInt(sellingPrice) <= 0) {
                sellPriceIsValidValue = false;
                notificationMessage += "Price must be a whole number greater than 0.\n";
            }
        } catch (Exception e) {
            sellPriceIsValidValue = false;
            notificationMessage += "Price must be a whole number greater than 0.\n";
        }

        boolean isValueForMileageValid = true;
        if (mileageValue.length() > 0 || mileageValue.equals("")) {
            isValueForMileageValid = true;
        }

        if (!nricLooksValid || !carPlateLooksValid || (!sellPriceIsValidValue) || (!isValueForMileageValid)) {
            isValid = false;
        }

        if (!isValid) {
            if (showFailureReason) {
                // The application context is used, so the toast can be shown without relying on
                // the fragment's activity.
                Toast.makeText(MApplication.getAppContext(), notificationMessage, Toast.LENGTH_LONG).show();
            }
        }
        return isValid;
    }


    /**
     * "^[A-Z]{2,3}[0-9]{1,4}[A-Z]$" plus checksum letter validation.
     *
     * @param vehiclePlate The inputted vehiclePlate
     * @return true if checksum and regex match. Also takes care of case where user inputs in LOWERCASE
     */
    private boolean isValidCarplate(String vehiclePlate) {
        // Trimming and uppercasing come first, so " sba123a " is checked as "SBA123A".
        vehiclePlate = vehiclePlate.trim().toUpperCase();
        if (!vehiclePlate.matches("^[A-Z]{2,3}[0-9]{1,4}[A-Z]$")) {
            return false;
        }

        // Letters are taken from everything except the final check letter. For "SBA123A", this
        // gives prefix "SBA" and digits "123".
        String prefix = vehiclePlate.substring(0, vehiclePlate.length() - 1);
        prefix = prefix.replaceAll("[^A-Z]", "");
        String vdn = vehiclePlate.replaceAll("[^0-9]", "");
        String suffix = vehiclePlate.substring(vehiclePlate.length() - 1);
        char checkLetter = suffix.charAt(0);

        // Only the last two prefix letters count toward the checksum. A two-letter prefix is kept
        // whole, and "SBA" becomes "BA".
        prefix = prefix.substring(prefix.length() - 2, prefix.length());

        // Digits are left-padded to four places, so "123" becomes "0123", giving the six-character
        // string "BA0123".
        while (vdn.length() < 4) {
            vdn = "0" + vdn;
        }

        String plate = prefix + vdn;
        if (plate.length() != 6) {
            Log.e(TAG, "Car Plate Validation Failure", new Throwable("Car Plate Validation Failure"));
            return false;
        }
        String characters = "AZYXUTSRPMLKJHGEDCB";
        int[] multiplier = new int[]{9, 4, 5, 4, 3, 2};

        int total = 0;
        for (int i = 0; i < plate.length(); i++) {
            char currentChar = plate.charAt(i);

            // Letters count from one (A is 1, B is 2), and digits count at their face value. Each
            // value is then weighted by the multiplier at the same index.
            int charNumericValue = 0;
            if (i < 2) {
                charNumericValue = currentChar - 'A';
                charNumericValue++;
            } else {
                charNumericValue = currentChar - '0';
            }
            total += charNumericValue * multiplier[i];
        }
        // For "BA0123", the total is 2×9 + 1×4 + 0×5 + 1×4 + 2×3 + 3×2 = 38. Then 38 % 19 = 0,
        // which selects 'A', so "SBA123A" passes and "SBA123B" fails. The remainder is always 0 to
        // 18, which fits the 19-character lookup string.
        int remainder = total % 19;
        char calculatedCheckLetter = characters.charAt(remainder);

        return calculatedCheckLetter == checkLetter;
    }

    public LtaOwnerIdType getLtaOwnerIdType() {
        return ltaOwnerIdType;
    }

    /**
     * Returns the raw owner id text without trimming, unlike the trimmed value that validateFields
     * checks.
     */
    public String getLtaOwnerId() {
        return nricEditText.getText().toString();
    }

    public String getVehiclePlate() {
        return vehiclePlateEditText.getText().toString();
    }

    /**
     * A blank or whitespace-only mileage is reported as null rather than as an empty string. Any
     * other value is returned trimmed.
     */
    public String getMileage() {
        if (mileageEditText.getText().toString().trim().length() == 0) {
            return null;
        }
        return mileageEditText.getText().toString().trim();
    }

    public String getContactName() {
        return contactNameEditText.getText().toString();
    }

    public String getContactNumber() {
        return contactNumberEditText.getText().toString();
    }

    /**
     * Returns the raw text, which may be empty or non-numeric if validateFields has not been
     * called or returned false.
     */
    public String getSellingPrice() {
        return sellingPriceEditText.getText().toString();
    }

    /**
     * A null argument clears the field instead of being shown. Each setter below follows the same
     * rule.
     */
    public void setLtaOwnerId(String ltaOwnerId) {
        nricEditText.setText(ltaOwnerId == null ? "" : ltaOwnerId);
    }

    public void setVehiclePlate(String vehiclePlate) {
        vehiclePlateEditText.setText(vehiclePlate == null ? "" : vehiclePlate);
    }

    public void setSellingPrice(String sellingPrice) {
        sellingPriceEditText.setText(sellingPrice == null ? "" : sellingPrice);
    }

    public void setMileage(String mileage) {
        mileageEditText.setText(mileage == null ? "" : mileage);
    }

    public void setContactName(String contactName) {
        contactNameEditText.setText(contactName == null ? "" : contactName);
    }

    public void setContactNumber(String contactNumber) {
        contactNumberEditText.setText(contactNumber == null ? "" : contactNumber);
    }
}
