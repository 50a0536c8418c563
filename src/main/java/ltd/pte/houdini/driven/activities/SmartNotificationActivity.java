/*
 * Shows the logged-in user's saved searches as cards, newest update first, and lets the user
 * delete one, turn its notifications on or off, open it for editing, or add a new one from the
 * menu. Every load goes through loadMatchPreferences, which asks UserHandler for the list;
 * getSavedSearchesHandler then rebuilds the card container from the sorted result. The shared
 * loadingDialog is shown before each request and dismissed in that request's callbacks.
 * SearchFilterActivity is opened with request code 100 to create a search and 101 to edit one, and
 * an OK result from either triggers a fresh fetch.
 */
package ltd.pte.houdini.driven.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.SavedSearch;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchesResponse;

public class SmartNotificationActivity extends DrivenActivity
{
    /**
     * Used as the log tag and passed as the tag argument on each UserHandler request made here.
     */
    public static final String TAG = "SmartNotificationActivity";

    /**
     * One dialog is shared by every request on this screen; the isShowing checks around show and
     * dismiss let overlapping calls reuse it.
     */
    private MaterialDialog loadingDialog;

    /**
     * Visible only when the last successful fetch returned at least one saved search; the
     * placeholder below is its opposite.
     */
    private View mainContainer;
    /**
     * Holds one card per saved search and is emptied and refilled on each successful fetch, so its
     * child order matches savedSearches.
     */
    private LinearLayout mainSmartNotification_ll;
    private View placeholder_view;
    /**
     * Cleared and refilled on each successful fetch, then sorted in place before the cards are
     * built from it.
     */
    private ArrayList<SavedSearch> savedSearches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_notification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Match Preferences");

        mainContainer = findViewById(R.id.activity_smart_notification_container);
        mainSmartNotification_ll = (LinearLayout) findViewById(R.id.activity_smart_notification_ll);
        placeholder_view = findViewById(R.id.activity_smart_notification_none_placeholder);

        // Built before the first load so that loadMatchPreferences finds a dialog to show; with a
        // null dialog the request still runs, but without a spinner.
        loadingDialog = Utility.buildLoadingDialog(this);

        loadMatchPreferences();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The codes match those set in startSavedSearchFilterActivity: 100 after creating a
        // search, 101 after editing one. Both refetch only on RESULT_OK, so a cancelled editor
        // leaves the cards as they are.
        switch (requestCode)
        {
            case 100:
                if (resultCode == RESULT_OK)
                {
                    if (loadingDialog != null && !loadingDialog.isShowing())
                    {
                        loadingDialog.show();
                    }
                    // Long.parseLong throws NumberFormatException unless the stored login user id
                    // is a decimal number.
                    UserHandler.getInstance().getUserSavedSearches(Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), TAG, getSavedSearchesHandler);
                }
                break;
            case 101:
                if (resultCode == RESULT_OK)
                {
                    if (loadingDialog != null && !loadingDialog.isShowing())
                    {
                        loadingDialog.show();
                    }
                    UserHandler.getInstance().getUserSavedSearches(Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), TAG, getSavedSearchesHandler);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate and on each return to this screen, so the list
        // is fetched again every time the screen comes to the front.
        loadMatchPreferences();
    }

    /**
     * Shows the spinner if it isn't already up and requests the user's saved searches; the result
     * arrives in getSavedSearchesHandler.
     */
    private void loadMatchPreferences()
    {
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        UserHandler.getInstance().getUserSavedSearches(Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), TAG, getSavedSearchesHandler);
    }

    /**
     * Handles every saved-search list fetch. It dismisses the spinner first, and only a status of
     * 1 replaces the cards.
     */
    private final CallbackHandler<SavedSearchesResponse> getSavedSearchesHandler = new CallbackHandler<SavedSearchesResponse>()
    {
        @Override
        public void onSuccess(SavedSearchesResponse savedSearchesResponse, ErrorResponse errorResponse)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            if (savedSearchesResponse.getStatus() == 1)
            {
                // Old cards are removed before new ones are added, so repeated loads never stack
                // duplicates.
                mainSmartNotification_ll.removeAllViews();
                savedSearches.clear();

                // Arrays.asList needs a non-null array, so a success response must carry its saved
                // searches array, even if empty.
                savedSearches.addAll(Arrays.asList(savedSearchesResponse.getSavedSearches()));
                // Timestamps are parsed in the pattern "yyyy-MM-dd HH:mm:ss" and compared right
                // against left, which puts the latest update first. A missing or malformed
                // timestamp makes parse throw, and that pair then compares as equal.
                Collections.sort(savedSearches, new Comparator<SavedSearch>() {
                    @Override
                    public int compare(SavedSearch lh,  SavedSearch rh) {
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
                        try {
                            // Sort latest -> oldest
                            final Date left = simpleDateFormat.parse(lh.getUpdatedAt());
                            final Date right = simpleDateFormat.parse(rh.getUpdatedAt());
                            return right.compareTo(left);
                        } catch (Exception exception) {
                            return 0;
                        }
                    }
                });
                // Add in view based on sorted list
                for (int i = 0; i < savedSearches.size(); i++)
                {
                    // Cards are inserted at index i so they appear in the sorted order.
                    View savedCard = setupSavedSearchCard(savedSearches.get(i));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // LayoutParams margins are in pixels, so this gap is 10 px whatever the screen
                    // density.
                    params.bottomMargin = 10;

                    mainSmartNotification_ll.addView(savedCard, i, params);
                }

                // An empty list hides the card container and shows the placeholder instead of
                // leaving a blank screen.
                if (savedSearches.size() > 0)
                {
                    mainContainer.setVisibility(View.VISIBLE);
                    placeholder_view.setVisibility(View.GONE);
                }
                else
                {
                    mainContainer.setVisibility(View.GONE);
                    placeholder_view.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // With a status other than 1 the existing cards stay, and the message is only
                // logged, not shown to the user.
                Log.e(TAG, savedSearchesResponse.getMessage());
            }
        }

        @Override
        public void onFailure(ErrorResponse errorResponse)
        {
            // Dismiss loading dialog
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds one card: title, delete button, tap-to-edit, enable switch, and a grid of the
     * search's filters two per row.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View setupSavedSearchCard(final SavedSearch savedSearch)
    {
        // Inflated without a parent, so the root's layout params are not applied; the caller
        // supplies them in addView.
        View savedCard = getLayoutInflater().inflate(R.layout.custom_smart_notif_card, null);

        TextView               titleTextView           = (TextView)     savedCard.findViewById(R.id.custom_smart_notif_card_title_tv);
        ImageView              deleteImageView         = (ImageView)    savedCard.findViewById(R.id.custom_smart_notif_card_delete_iv);
        LinearLayout           mainFilterLayout        = (LinearLayout) savedCard.findViewById(R.id.custom_smart_notif_card_main_filter_ll);
        TextView               enable_text_tv          = (TextView)     savedCard.findViewById(R.id.custom_smart_notif_card_enable_text_tv);
        SwitchCompat           enableSwitch            = (SwitchCompat) savedCard.findViewById(R.id.custom_smart_notif_card_enable_switch);

        titleTextView.setText(savedSearch.getName());
        deleteImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (loadingDialog != null && !loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }
                // The spinner stays up after a successful delete, because loadMatchPreferences
                // won't show it twice and the list callback dismisses it.
                UserHandler.getInstance().deleteSavedSearch(savedSearch.getId(), TAG, new CallbackHandler<BaseResponse>()
                {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, ErrorResponse errorResponse)
                    {
                        // Refetching the whole list drops the deleted card and re-sorts the rest.
                        loadMatchPreferences();
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse)
                    {
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Tapping a card opens the editor with that search, using request code 101.
        savedCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSavedSearchFilterActivity(savedSearch);
            }
        });
        // The label and switch are set before the listener is attached below, so this initial
        // setChecked sends no update.
        enable_text_tv.setText(savedSearch.isEnabled() ? "Enabled" : "Disabled");
        enableSwitch.setChecked(savedSearch.isEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                // Kept so the listener can be detached and reattached when a failed update is
                // rolled back.
                final CompoundButton.OnCheckedChangeListener switchListener = this;
                // The update is sent with a new SavedSearch built from the card's one, with its
                // status set to "active" or "inactive" from the switch.
                final SavedSearch selectedSavedSearch = new SavedSearch(savedSearch);
                selectedSavedSearch.setSavedSearchStatus(isChecked ? "active" : "inactive");

                UserHandler.getInstance().updateSavedSearch(Long.parseLong(MApplication.getLoginUserId()), savedSearch.getId(), selectedSavedSearch, MApplication.getLoginUserJWT(), TAG, new CallbackHandler<SavedSearchResponse>() {
                    @Override
                    public void onSuccess(SavedSearchResponse savedSearchResponse, ErrorResponse errorResponse) {
                        // Dismiss loading dialog
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A status of 1 alone is not enough: the returned search must be present,
                        // and the label then follows the server's status rather than the switch.
                        if (savedSearchResponse.getStatus() == 1 && savedSearchResponse.getSavedSearch() != null) {
                            // Success
                            enable_text_tv.setText(savedSearchResponse.getSavedSearch().getSavedSearchStatus().equalsIgnoreCase("active") ? "Enabled" : "Disabled");
                        } else {
                            // Failure
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(switchListener);
                            Toast.makeText(MApplication.getAppContext(), savedSearchResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        // Dismiss loading dialog
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Same silent rollback as the non-success branch, here for a request that
                        // failed outright.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(switchListener);
                        Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Filters are laid out two per row: each even index starts a new row. With three filters,
        // 0 and 1 share the first row and 2 sits alone in the second, taking half its width.
        for (int i = 0; i < savedSearch.getFilters().length; i++)
        {
            View filterItemView = getLayoutInflater().inflate(R.layout.custom_smart_notif_filter_item, null);
            TextView filterTitleTextView = (TextView) filterItemView.findViewById(R.id.custom_smart_notif_filter_item_title_tv);
            TextView filterValueTextView = (TextView) filterItemView.findViewById(R.id.custom_smart_notif_filter_item_value_tv);

            String optionPrefix="";
            // The operator only adds a prefix: "lt" and "lte" show "Max ", "gt" and "gte" show
            // "Min ", and any other operator shows the bare field label. The operator must be
            // non-null for toLowerCase.
            switch (savedSearch.getFilters()[i].getFilterOpt().toLowerCase())
            {
                case "lt":
                case "lte":
                    optionPrefix = "Max ";
                    break;
                case "gt":
                case "gte":
                    optionPrefix = "Min ";
                    break;
            }

            // The field name is lowercased before the lookup, so map keys must be lowercase.
            filterTitleTextView.setText(optionPrefix + Constants.SAVED_SEARCH_FIELD_NAME_MAP.get(savedSearch.getFilters()[i].getFName().toLowerCase()));
            filterValueTextView.setText(getFilterDisplayValue(savedSearch.getFilters()[i].getFName(), savedSearch.getFilters()[i].getValue()));

            if (i % 2 == 0)
            {
                LinearLayout newRow_ll=new LinearLayout(this);
                newRow_ll.setPadding(0,5,0,0);
                // A weight sum of 100 with each item weighted 50 (below) gives every filter
                // exactly half the row.
                newRow_ll.setWeightSum(100);
                newRow_ll.setOrientation(LinearLayout.HORIZONTAL);
                newRow_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                mainFilterLayout.addView(newRow_ll);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 50f);
            // The last child is always the current row: either the one just created for an even
            // index, or the one created on the previous index.
            LinearLayout currRow_ll = (LinearLayout) mainFilterLayout.getChildAt(mainFilterLayout.getChildCount() - 1);
            currRow_ll.addView(filterItemView, params);
        }

        return savedCard;
    }

    /**
     * Turns a stored filter value into display text; fieldName must be non-null. For "isDealer",
     * "true" shows "Dealer" and "false" shows "Private". For "registrationDate", anything longer
     * than four characters is cut to its first four, so a ten-character value keeps characters 0
     * to 3. For "carCategories", the value is matched against active category ids as text. Every
     * other case, and any unmatched value, returns the value unchanged.
     */
    public static String getFilterDisplayValue(String fieldName, String value)
    {
        if (fieldName.equalsIgnoreCase("isDealer"))
        {
            if (value.equalsIgnoreCase("true"))
                return "Dealer";
            else if (value.equalsIgnoreCase("false"))
                return "Private";
        }
        else if (fieldName.equalsIgnoreCase("registrationDate"))
        {
            if (value.length() > 4)
                return value.substring(0, 4);
            else
                return value;
        }
        else if (fieldName.equalsIgnoreCase("carCategories"))
        {
            for (CategoryRealm category : CategoryRealm.getActiveCategories())
            {
                // Ids are compared as strings, so the value must be the id's plain decimal form to
                // match.
                if (String.valueOf(category.getId()).equalsIgnoreCase(value))
                    return category.getName();
            }
        }
        return value;
    }

    // -----------------------------------
    // Handle actionbar and its menu items
    // -----------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first keeps the items from being added twice if the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_match_preferences, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            // The toolbar's up arrow behaves like the system back button.
            onBackPressed();
            return true;
        }

        else if (itemId == R.id.action_match_preference_add)
        {
            // A null search means create a new one, which uses request code 100.
            startSavedSearchFilterActivity(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens SearchFilterActivity with the save-search flag always set. Passing a search adds it as
     * an extra and uses request code 101 (edit); null sends no search and uses 100 (create). That
     * request code is how onActivityResult tells the two cases apart. SavedSearch must be
     * Parcelable or Serializable for putExtra to accept it.
     */
    private void startSavedSearchFilterActivity(SavedSearch savedSearch)
    {
        Intent searchFilterIntent = new Intent(this, SearchFilterActivity.class);
        searchFilterIntent.putExtra("intent_search_should_save_search", true);
        if (savedSearch != null)
        {
            searchFilterIntent.putExtra("intent_saved_search", savedSearch);
            startActivityForResult(searchFilterIntent, 101);
        }
        else
        {
            startActivityForResult(searchFilterIntent, 100);
        }
    }
}
