package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.fragments.MainActivityLogsFragment;
import ltd.pte.houdini.driven.fragments.MainHomeFragment;
import ltd.pte.houdini.driven.fragments.MainInboxFragment;
import ltd.pte.houdini.driven.fragments.MainMatchesFragment;
import ltd.pte.houdini.driven.fragments.MainNavigationDrawerFragment;
import ltd.pte.houdini.driven.fragments.MainProfileFragment;
import ltd.pte.houdini.driven.fragments.SearchAutoCompleteFragment;
import ltd.pte.houdini.driven.fragments.SearchFeaturedFragment;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.InitHandler;
import ltd.pte.houdini.driven.handlers.RealmHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.models.responses.CategoriesResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.RealmResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.services.MyFirebaseMessagingService;

/**
 * Main screen: a drawer of sections (signed-in: Home, Profile, Matches, Activity, Inbox, Sell;
 * guest: Home and Browse, both the listings of MainHomeFragment), the section's fragment below the
 * toolbar, and a search bar that shows the
 * featured makes or, once text is typed, the make / model suggestions. Categories are loaded into
 * Realm before the first section shows, so the Discover grid finds them.
 */
public class MainActivity extends DrivenActivity implements MainNavigationDrawerFragment.FragmentDrawerListener {

    private DrawerLayout drawerLayout;
    private TextView toolbarTitleTv;
    private EditText searchEt;
    private View searchContainer;
    private MainNavigationDrawerFragment drawerFragment;
    private SearchAutoCompleteFragment searchAutoCompleteFragment;
    private SearchFeaturedFragment searchFeaturedFragment;
    private MainHomeFragment mainHomeFragment;
    private boolean isGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer_layout);
        toolbarTitleTv = (TextView) findViewById(R.id.activity_main_toolbar_title_tv);
        searchEt = (EditText) findViewById(R.id.activity_main_search_et);
        searchContainer = findViewById(R.id.activity_main_search_fl);

        drawerFragment = new MainNavigationDrawerFragment();
        searchAutoCompleteFragment = SearchAutoCompleteFragment.newInstance();
        searchFeaturedFragment = new SearchFeaturedFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_drawer_fl, drawerFragment, MainNavigationDrawerFragment.TAG)
                .commitNow();

        setOnClickListeners();
        MApplication.checkApplicationVersion(this);
        isGuest = !MApplication.isLoggedIn();
        if (isGuest && savedInstanceState == null) {
            startActivity(new Intent(this, StartActivity.class));
        }
    }

    /**
     * The drawer fragment has its view once the activity has started; its rows are clicked once
     * they are laid out, so the data is asked for after the first layout.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerFragment.setDrawerListener(this);
        drawerFragment.setUp(R.id.activity_main_drawer_fl, drawerLayout);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                loadCategories();
            }
        });
    }

    private void setOnClickListeners() {
        findViewById(R.id.activity_main_toolbar_sell_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIfLoggedIn(SellActivity.class);
            }
        });
        findViewById(R.id.activity_main_toolbar_smart_notif_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIfLoggedIn(SmartNotificationActivity.class);
            }
        });
        findViewById(R.id.activity_main_toolbar_edit_profile_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIfLoggedIn(ProfileEditActivity.class);
            }
        });

        // Empty text shows the featured makes, any text the suggestions for it.
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(searchEt.getText().toString());
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSearch(s.toString());
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    startSearchActivity(null, null, v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void startIfLoggedIn(Class<?> activity) {
        if (MApplication.isLoggedIn()) {
            startActivity(new Intent(this, activity));
        } else {
            Toast.makeText(MApplication.getAppContext(), "Please log in first.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, StartActivity.class));
        }
    }

    private void showSearch(String text) {
        searchContainer.setVisibility(View.VISIBLE);
        Fragment shown = text.isEmpty() ? searchFeaturedFragment : searchAutoCompleteFragment;
        if (getSupportFragmentManager().findFragmentById(R.id.activity_main_search_fl) != shown) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_search_fl, shown).commitNow();
        }
        if (!text.isEmpty()) {
            searchAutoCompleteFragment.onSearchChanged(text);
        }
    }

    private void hideSearch() {
        searchEt.setText("");
        searchEt.clearFocus();
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Categories go to Realm (RealmHandler.insertCategories) before the drawer shows its first
     * section; a failure only leaves the grid as Realm had it.
     */
    private void loadCategories() {
        InitHandler.getInstance().getCarCategories(TAG, new CallbackHandler<CategoriesResponse>() {
            @Override
            public void onSuccess(CategoriesResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1 && response.getCarCategories() != null) {
                    RealmHandler.getInstance().insertCategories(null, response.getCarCategories(), TAG, new RealmHandler.RealmCallback() {
                        @Override
                        public void realmReturned(RealmResponse realmResponse, String tag) {
                            loadUser();
                        }
                    });
                } else {
                    loadUser();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                loadUser();
            }
        });
    }

    /**
     * The drawer of the signed-in user, or the guest drawer; either then opens its default
     * section. Without the profile the home section still opens.
     */
    private void loadUser() {
        if (isGuest) {
            drawerFragment.setUser(null);
            showStartingFragment();
            return;
        }
        registerPushNotification();
        UserHandler.getInstance().getDetailedUser(Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), TAG, new CallbackHandler<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response, ErrorResponse errorResponse) {
                drawerFragment.setUser(response.getUser());
                showStartingFragment();
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Toast.makeText(MApplication.getAppContext(), "Unable to load your profile.", Toast.LENGTH_SHORT).show();
                onDrawerItemSelected(null, 0);
                showStartingFragment();
            }
        });
    }

    private void registerPushNotification() {
        String token = MApplication.getFirebaseToken();
        if (token == null || token.isEmpty()) {
            return;
        }
        MyFirebaseMessagingService.register(token);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        hideSearch();
        String[] titles = getResources().getStringArray(isGuest ? R.array.nav_drawer_labels_adhoc : R.array.nav_drawer_labels);
        Fragment fragment;
        if (isGuest) {
            fragment = homeFragment();
        } else {
            switch (position) {
                case 1:
                    fragment = new MainProfileFragment();
                    break;
                case 2:
                    fragment = new MainMatchesFragment();
                    break;
                case 3:
                    fragment = new MainActivityLogsFragment();
                    break;
                case 4:
                    fragment = new MainInboxFragment();
                    break;
                case 5:
                    startActivity(new Intent(this, SellActivity.class));
                    return;
                default:
                    fragment = homeFragment();
                    break;
            }
        }
        setToolbarTitle(titles[position]);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_fl, fragment).commitNow();
    }

    /**
     * The home section; with intent_main_scroll_to_latest the Discover list moves to the latest
     * listings once it is shown.
     */
    private MainHomeFragment homeFragment() {
        mainHomeFragment = new MainHomeFragment();
        if (getIntent().getBooleanExtra("intent_main_scroll_to_latest", false)) {
            getIntent().removeExtra("intent_main_scroll_to_latest");
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainHomeFragment.getHomeDiscoverFragment().scrollToLatest();
                }
            });
        }
        return mainHomeFragment;
    }

    /**
     * After the drawer's default section (its row click is posted): intent_main_starting_fragment
     * fragment_main_matches opens Matches (signed in), fragment_main_home opens Home.
     */
    private void showStartingFragment() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                String starting = getIntent().getStringExtra("intent_main_starting_fragment");
                if (starting != null) {
                    getIntent().removeExtra("intent_main_starting_fragment");
                    onDrawerItemSelected(null, "fragment_main_matches".equals(starting) && !isGuest ? 2 : 0);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showStartingFragment();
    }

    public void setToolbarTitle(String title) {
        toolbarTitleTv.setText(title);
    }

    /**
     * SearchActivity for a make and / or model (exact), and / or free text.
     */
    public void startSearchActivity(String carMake, String carModel, String text) {
        ArrayList<FilterBy> filters = new ArrayList<>();
        if (carMake != null) {
            filters.add(new FilterBy("carmake", carMake, "eq"));
        }
        if (carModel != null) {
            filters.add(new FilterBy("carmodel", carModel, "eq"));
        }
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("intent_search_filters_filterbys", new FilterBys(filters));
        intent.putExtra("intent_search_extra_text", text);
        startActivity(intent);
        hideSearch();
    }

    @Override
    public void onBackPressed() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
