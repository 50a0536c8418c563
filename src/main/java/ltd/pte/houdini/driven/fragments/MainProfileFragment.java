/*
 * Shows the logged-in user's profile screen: onCreateView wires the navigation rows to the profile
 * sub-screens and a feedback email chooser, then fires several independent asynchronous requests
 * whose callbacks each fill one counter or the header. The user record fetched by getUserProfile
 * is kept in a field that resendEmail later reads, so a resend needs that request to have
 * succeeded first. A local broadcast receiver, registered when the liked row is tapped, re-runs
 * the liked-count query each time its action is broadcast and is removed in onDestroyView. Every
 * request reads the login user id and JWT from the application object and passes this fragment's
 * TAG.
 */
package ltd.pte.houdini.driven.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.FAQActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.ProfileFavouritesActivity;
import ltd.pte.houdini.driven.activities.ProfileOfferingsActivity;
import ltd.pte.houdini.driven.activities.ProfileSellingActivity;
import ltd.pte.houdini.driven.activities.ProfileTransactionsActivity;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.GeneralHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.EmailBody;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.GenericCountResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;

/**
 * Fragment hosted by MainActivity, which its callbacks cast getActivity() to when they set the
 * toolbar title; the counters load in no fixed order because each callback touches only its own
 * view.
 */
public class MainProfileFragment extends DrivenFragment {

    /**
     * Passed to every handler call and used as the log tag, so requests from this screen share one
     * tag.
     */
    public static final String TAG = "MainProfileFragment";
    /**
     * Counter labels filled by the request callbacks; isActive holds the email-verification
     * message, not a flag.
     */
    private TextView likesReceivedTextView, totalImpressionsTextView, carsViewedTextView, totalListingsLikedTextView, totalListingsSellingTextView, totalListingsOfferingsTextView, isActive;
    private LinearLayout isActiveLayout;
    private ImageView profileImageView, backgroundImageView;
    /**
     * Built in onCreateView; callbacks dismiss it only when it is showing, so a dismiss on a
     * hidden dialog is skipped.
     */
    private Dialog loadingDialg;
    private Button btnResend;
    /**
     * Set only by a successful getUserProfile response; stays null until then, and resendEmail
     * reads its email.
     */
    private User user;
    /**
     * Null until the liked row is first tapped, and set back to null in onDestroyView so a later
     * tap starts clean.
     */
    private BroadcastReceiver likedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_profile, container, false);

        // Created before any request starts so the profile callbacks can find it.
        loadingDialg = Utility.buildLoadingDialog(getContext());
        // Initialize all fields
        backgroundImageView = (ImageView) rootView.findViewById(R.id.fragment_main_profile_background_image);
        profileImageView = (ImageView) rootView.findViewById(R.id.fragment_main_profile_image);
        likesReceivedTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_likes_received_tv);
        totalImpressionsTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_total_impressions_tv);
        carsViewedTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_cars_viewed_tv);
        totalListingsLikedTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_listings_liked_tv);
        totalListingsSellingTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_listings_selling_tv);
        totalListingsOfferingsTextView = (TextView) rootView.findViewById(R.id.fragment_main_profile_listings_offerings_tv);
        isActive = (TextView) rootView.findViewById(R.id.fragment_main_profile_is_active_tv);
        btnResend = (Button) rootView.findViewById(R.id.fragment_main_profile_email_resend);
        isActiveLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_is_active_layout);


        // One variable reused for each row; every listener is attached before the variable is
        // reassigned, so each row keeps its own listener.
        LinearLayout linearLayout;
        // Set on click listeners for all the information required in the screen and navigation buttons
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_liked_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the favourites list; the receiver set up below lets the Liked count follow
                // changes made there.
                Intent launchNewIntent = new Intent(getContext(), ProfileFavouritesActivity.class);
                startActivity(launchNewIntent);

                // Refresh the liked count when the favourites change
                if (likedReceiver != null) {
                    // Removing the previous receiver first keeps at most one registered, so
                    // repeated taps do not fetch the liked count once per tap.
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(likedReceiver);
                }
                // On each broadcast with the matching action, only the liked total is fetched
                // again; the other counters are left as they are.
                likedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        getTotalLikedListings();
                    }
                };
                // The local broadcast manager delivers only in-process broadcasts, so only senders
                // inside the app using this exact action string trigger the refresh.
                LocalBroadcastManager.getInstance(getContext()).
                        registerReceiver(likedReceiver, new IntentFilter("3483208489481841285803492130"));
            }
        });
        // Selling, offering, transactions and FAQ rows each just start their activity, with no
        // result or extras passed.
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_selling_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchNewIntent = new Intent(getContext(), ProfileSellingActivity.class);
                startActivity(launchNewIntent);
            }
        });
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_offering_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchNewIntent = new Intent(getContext(), ProfileOfferingsActivity.class);
                startActivity(launchNewIntent);
            }
        });
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_transactions_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchNewIntent = new Intent(getContext(), ProfileTransactionsActivity.class);
                startActivity(launchNewIntent);
            }
        });
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_faq_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchNewIntent = new Intent(getContext(), FAQActivity.class);
                startActivity(launchNewIntent);
            }
        });
        linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_profile_feedback_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI, the recipient and subject are filled in for the
                // user and the body is left empty.
                Intent emailSend = new Intent(Intent.ACTION_SENDTO);
                emailSend.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                emailSend.putExtra(Intent.EXTRA_SUBJECT, "Driven App Feedback");

                // The chooser is started inside try so a device with nothing able to handle the
                // intent gets a Toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(emailSend, "Send email..."));
                } catch (ActivityNotFoundException ex) {
                    // The application context is used for the Toast, so it still shows if the
                    // fragment is detaching.
                    Toast.makeText(MApplication.getAppContext(),
                            "There are no email clients installed. Please send your message to " + "support@app.example",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        // Get the user information
        getUserProfile();

        // Get all the user stats
        getUserFavouritesCount();
        // These counter requests run in parallel with getUserProfile and with each other; none
        // waits for another.
        getTotalImpressions();
        getTotalListingsSeen();
        getTotalLikedListings();
        getTotalOfferedListings();
        getTotalOwnedListings();

        // The resend listener is attached after the requests start, but resendEmail still needs
        // the profile callback to have set user.
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendEmail();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Without this unregister the receiver, which calls back into this fragment, would stay
        // registered after the view is gone.
        if (likedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(likedReceiver);
            // Cleared so that a later onCreateView followed by a tap does not try to unregister a
            // receiver already removed.
            likedReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Fetches the detailed user, stores it in user, then fills the verification banner, header
     * images and toolbar title; on a non-1 status the server message is shown.
     */
    private void getUserProfile() {
        // Captured once so the Picasso calls in the callback use the same context taken when the
        // request was made.
        final Context context = getContext();
        // Display user information
        Long userId = Long.parseLong(MApplication.getLoginUserId());
        // Long.parseLong above throws NumberFormatException if the stored login id is not a
        // decimal number, so this line is reached only with a numeric id.
        String jwt = MApplication.getLoginUserJWT();
        // The callback runs later; by then the views may belong to a view that has been destroyed,
        // since nothing here cancels the request.
        UserHandler.getInstance().getDetailedUser(userId, jwt, TAG, new CallbackHandler<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response, ErrorResponse errorResponse) {
                // Dismissed in both callbacks so the dialog cannot be left up whichever way the
                // request ends.
                if (loadingDialg != null && loadingDialg.isShowing()) {
                    loadingDialg.dismiss();
                }
                // Status 1 is treated as success throughout this class; any other value takes the
                // Toast branch with the server's message.
                if (response.getStatus() == 1) {
                    // Assign user to the class
                    user = response.getUser();

                    // Check if user is active
                    boolean isUserActive = user.getIsActive();
                    // Unverified users see the banner with their email address; verified users get
                    // the banner removed with GONE so it takes no space.
                    if (!isUserActive) {
                        isActiveLayout.setVisibility(View.VISIBLE);
                        String userEmail = user.getEmail();
                        String message = "You have not verified your email. \nPlease check your email " + userEmail + " for the verification link.";
                        isActive.setText(message);
                    } else {
                        isActiveLayout.setVisibility(View.GONE);
                    }

                    //set title bar
                    Profile thisUserProfile;
                    // Only the first profile in the array is used; an empty array takes the else
                    // branch with an empty title and placeholder images.
                    if (user.getProfile().length > 0) {
                        // The title is set three times in this branch; the last call, with the
                        // first name alone, is the one left showing.
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarTitle(user.getProfile()[0].getFirstName() + " " + user.getProfile()[0].getLastName());
                        thisUserProfile = user.getProfile()[0];

                        // Set the toolbar title
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarTitle(thisUserProfile.getFirstName() + " " + thisUserProfile.getLastName());

                        // Load the background image URL
                        String backgroundImageURL = thisUserProfile.getBackgroundImageUrl();
                        // An empty or null URL skips Picasso and sets the placeholder directly; a
                        // failed load falls back to the same placeholder through error().
                        if (!TextUtils.isEmpty(backgroundImageURL)) {
                            Picasso.with(context).load(backgroundImageURL)
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_placeholder)
                                    .fit()
                                    .centerCrop()
                                    .into(backgroundImageView);
                        } else {
                            // Set here so a reused view does not keep an image from an earlier
                            // load.
                            backgroundImageView.setImageResource(R.drawable.image_placeholder);
                        }

                        // Load the profile image URL
                        String profileImageURL = thisUserProfile.getProfileImageUrl();
                        // Profile image uses centerInside so the whole picture fits, unlike the
                        // background, which centerCrop fills and trims.
                        if (!TextUtils.isEmpty(profileImageURL)) {
                            Picasso.with(context).load(profileImageURL)
                                    .placeholder(R.drawable.ic_profile_placeholder)
                                    .error(R.drawable.ic_profile_placeholder)
                                    .fit()
                                    .centerInside()
                                    .into(profileImageView);
                        } else {
                            profileImageView.setImageResource(R.drawable.ic_profile_placeholder);
                        }

                        // Each title call checks getActivity() because the callback may run after
                        // the fragment has detached.
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarTitle(thisUserProfile.getFirstName());
                    } else {
                        // Set the toolbar title
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarTitle("");

                        // Both image views get the profile placeholder here, whereas the branch
                        // above uses image_placeholder for the background.
                        backgroundImageView.setImageResource(R.drawable.ic_profile_placeholder);
                        profileImageView.setImageResource(R.drawable.ic_profile_placeholder);
                    }
                } else {
                    // The server's message is shown as the Toast text.
                    Toast.makeText(MApplication.getAppContext(),
                            response.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                if (loadingDialg != null && loadingDialg.isShowing()) {
                    loadingDialg.dismiss();
                }
                // The message text comes from a lookup keyed by the HTTP status code of the failed
                // request.
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to send the verification email again to the stored user's address; it uses
     * the user field set by getUserProfile.
     */
    public void resendEmail() {
        EmailBody emailBody = new EmailBody();
        // Calling this before getUserProfile succeeds means user is still null.
        emailBody.setVerifyEmail(user.getEmail());
        GeneralHandler.getInstance().resendVerificationEmail(emailBody, TAG, new CallbackHandler<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result, ErrorResponse errorResponse) {
                // Any status other than 1 shows the same generic error as a transport failure, so
                // the user cannot tell the two apart.
                if (result.getStatus()==1){
                    Toast.makeText(MApplication.getAppContext(), "Email Sent! \nPlease check your email for the verification link", Toast.LENGTH_LONG).show();
                } else {
                    // Show error message
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                // Failures are logged with the handler's message before the generic Toast.
                Log.e(TAG, errorResponse.getMessage());
                // Show error message
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the likes received on the user's listings and writes the number as plain digits;
     * this call sends the user id but no JWT.
     */
    public void getUserFavouritesCount() {
        // On a non-1 status the label keeps its layout text and only a log entry is written.
        AnalyticsHandler.getInstance().getListingsLikesReceived(TAG, Long.parseLong(MApplication.getLoginUserId()), new CallbackHandler<GenericCountResponse>() {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1) {
                    // String.valueOf prints the count with no grouping, e.g. 1500 shows as "1500".
                    likesReceivedTextView.setText(String.valueOf(response.getCount()));

                } else {
                    Log.e(TAG, response.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.getMessage());
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same pattern as getUserFavouritesCount, but for total impressions and with the JWT sent as
     * well.
     */
    public void getTotalImpressions() {
        AnalyticsHandler.getInstance().getTotalImpressions(TAG, Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), new CallbackHandler<GenericCountResponse>() {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1) {
                    totalImpressionsTextView.setText(String.valueOf(response.getCount()));

                } else {
                    Log.e(TAG, response.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.getMessage());
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the cars-viewed counter from the listings-seen count; failures log and show the
     * status-code Toast.
     */
    public void getTotalListingsSeen() {
        AnalyticsHandler.getInstance().getTotalListingsSeen(TAG, Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), new CallbackHandler<GenericCountResponse>() {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1) {
                    carsViewedTextView.setText(String.valueOf(response.getCount()));
                } else {
                    Log.e(TAG, response.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.getMessage());
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Also run by the liked receiver; only the total count is used, so the page number 1 and size
     * 10 do not limit the number shown.
     */
    private void getTotalLikedListings() {
        ListingHandler.getInstance().getFavouriteDetailedListings(Long.parseLong(MApplication.getLoginUserId()),
                MApplication.getLoginUserJWT(),
                TAG,
                1,
                10,
                new CallbackHandler<ListingsResponse>() {
                    @Override
                    public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                        if (response.getStatus() == 1) {
                            // Locale.US keeps the digits ASCII whatever the device locale, e.g. a
                            // total of 12 gives "Liked (12)".
                            totalListingsLikedTextView.setText(String.format(Locale.US, "Liked (%d)", response.getTotalCount()));
                        } else {
                            Log.e(TAG, response.getMessage());
                        }
                    }

                    // A failure here only logs; no Toast, so a refresh triggered by the receiver
                    // fails silently.
                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        Log.e(TAG, errorResponse.getMessage());
                    }
                });
    }

    /**
     * Requests page 1 with size 9999 but, like the other list counts, shows the response's total
     * count rather than the page length.
     */
    private void getTotalOfferedListings() {
        ListingHandler.getInstance().getUserOfferedListings(MApplication.getLoginUserJWT(),
                TAG,
                1,
                9999,
                new CallbackHandler<ListingsResponse>() {
                    @Override
                    public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                        if (response.getStatus() == 1) {
                            // Shown as e.g. "Offering (3)" for a total of 3.
                            totalListingsOfferingsTextView.setText(String.format(Locale.US, "Offering (%d)", response.getTotalCount()));
                        } else {
                            Log.e(TAG, response.getMessage());
                        }
                    }

                    // Failures only log, matching the liked and selling counts.
                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        Log.e(TAG, errorResponse.getMessage());

                    }
                });
    }

    /**
     * Counts the user's own listings restricted by constructFilter; the id is passed as the stored
     * string here, not parsed to a long.
     */
    private void getTotalOwnedListings() {
        ListingHandler.getInstance().getUserListings(MApplication.getLoginUserId(),
                1,
                10,
                constructFilter(),
                null,
                MApplication.getLoginUserJWT(),
                TAG,
                new CallbackHandler<ListingsResponse>() {
                    @Override
                    public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                        if (response.getStatus() == 1) {
                            // Shown as e.g. "Selling (7)" when the filtered total is 7.
                            totalListingsSellingTextView.setText(String.format(Locale.US, "Selling (%d)", response.getTotalCount()));
                        } else {
                            Log.e(TAG, response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        Log.e(TAG, errorResponse.getMessage());

                    }
                });
    }

    /**
     * Builds a fresh filter list each call, so no filter state carries over between requests.
     */
    private FilterBys constructFilter() {
        FilterBys filterBys = new FilterBys(new ArrayList<FilterBy>());
        // One filter on the "state" field, with the listed values and the "eq" operator passed
        // through as they stand.
        FilterBy filterBy = new FilterBy("state", "2,3,4,5,6,7,8,9", "eq");
        // Only this filter is added, so the selling count depends on just these state values.
        filterBys.addFilter(filterBy);
        return filterBys;
    }
}
