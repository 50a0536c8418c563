/*
 * Supplies banner pages to a ViewPager. Each page is an inflated view showing the banner's image,
 * loaded with Picasso, and an optional title. A click handler on the page routes by the banner's
 * reference type to a listing, a user profile, the sell screen, an external link, an email
 * composer or a main-screen section. For infinite scrolling the reported page count can exceed the
 * number of banners, and both getActualPosition and instantiateItem reduce a virtual position
 * modulo the list size, so callers and the pager agree on which banner a page shows. Pages are
 * added to the container when created and removed when destroyed, with the view itself acting as
 * the page key.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.SellActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.models.pojo.BannerField;
import ltd.pte.houdini.driven.models.view.BannerItem;

public class ViewPagerBannersAdapter extends PagerAdapter {

    public static final String TAG = "ViewPagerBannersAdapter";

    private Context context;
    /**
     * Replaced by the list passed to either constructor, so the adapter reads the caller's list
     * rather than this empty one.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>();

    // view pager count for infinite scrolling
    private int count = 0;

    /**
     * The page count equals the number of banners, so positions never wrap.
     */
    public ViewPagerBannersAdapter(Context context, ArrayList<BannerItem> bannerItems) {
        this.bannerItems = bannerItems;
        this.count = bannerItems.size();
        this.context = context;
    }

    /**
     * The larger virtual count is used only with two or more banners; e.g. 3 banners and count
     * 1000 give 1000 pages cycling 0,1,2,0,... With one or zero banners the count is the list
     * size, so a single banner is not repeated.
     */
    public ViewPagerBannersAdapter(Context context, ArrayList<BannerItem> bannerItems, int count) {
        this.bannerItems = bannerItems;
        if (bannerItems.size() > 1) {
            this.count = count;
        } else {
            this.count = bannerItems.size();
        }
        this.context = context;
    }

    /**
     * Maps a pager position back to a banner index, e.g. virtual position 7 with 3 banners gives
     * index 1.
     */
    public int getActualPosition(int virtualPosition) {
        return virtualPosition % bannerItems.size();
    }

    public int getActualItemsSize() {
        return this.bannerItems.size();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem added, so removing it undoes that addView.
        container.removeView((View)object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state, and pages are rebuilt from the
        // list.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own layout attributes are not applied,
        // and the container gives it default parameters when added below.
        View view = layoutInflater.inflate(R.layout.custom_pager_banner_item, null);

        container.addView(view);

        ImageView imageView = (ImageView)view.findViewById(R.id.custom_pager_banner_item_iv);

        // Same modulo as getActualPosition, so a virtual position past the list end still picks a
        // valid banner.
        position = position%bannerItems.size();

        final BannerItem bannerItem = bannerItems.get(position);
        String url = bannerItem.getImageURL();
        // A null or empty URL loads the placeholder drawable directly instead of requesting an
        // image.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).load(R.drawable.image_placeholder)
                    .placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(imageView);
        } else {
            // use url
            Picasso.with(context).load(url.trim())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(imageView);
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.custom_pager_banner_title);

        // Add a title if there is one
        if (bannerItem.getTitle() == null || bannerItem.getTitle().trim().equals("")) {
            // A null or whitespace-only title hides the view with GONE so it takes no space in the
            // layout.
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(bannerItem.getTitle().trim());
            titleTextView.setVisibility(View.VISIBLE);
        }

        // The listener captures this page's final bannerItem, so each page opens its own banner.
        // Named types are compared case-insensitively and checked before the underscore prefix.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open item type based on the item clicked
                if (bannerItem.getRefType().equalsIgnoreCase("listing")) {
                    if (bannerItem.getRefId() != null) {

                        // The id must be a decimal number, since Long.parseLong throws
                        // NumberFormatException otherwise.
                        String idString = bannerItem.getRefId();

                        // This listing is only shown to logged in users
                        if (idString.equalsIgnoreCase(String.valueOf(Constants.WHEELY_LISTING_ID)) && !MApplication.isLoggedIn()) {
                            Toast.makeText(MApplication.getAppContext(), "You need to be logged in to access this feature", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent listingIntent = new Intent(context, ListingDetailsActivity.class);
                            listingIntent.putExtra("intent_listing_id", Long.parseLong(idString));
                            // The new-task flag lets startActivity work when the adapter's context
                            // is not an Activity; the other launches set it for the same reason.
                            listingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(listingIntent);
                        }
                    }

                    // User
                } else if (bannerItem.getRefType().equalsIgnoreCase("user")) {
                    if (bannerItem.getRefId() != null) {

                        String idString = bannerItem.getRefId();

                        Intent listingIntent = new Intent(context, UserProfileActivity.class);
                        // The user id is passed as a long under the profile screen's extra key.
                        listingIntent.putExtra("intent_listing_user_profile_id", Long.parseLong(idString));
                        listingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(listingIntent);

                    }

                    // Sell page
                } else if (bannerItem.getRefType().equalsIgnoreCase("sell")) {
                    // Opening the sell screen requires a logged-in user; otherwise only a toast is
                    // shown.
                    if (MApplication.isLoggedIn()) {
                        Intent sellActivityIntent = new Intent(context, SellActivity.class);
                        sellActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(sellActivityIntent);
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "You need to be logged in to access this feature", Toast.LENGTH_SHORT).show();
                    }

                } else if (bannerItem.getRefType().equalsIgnoreCase("link")) {

                    String url = null;

                    // The loop does not stop at a match, so if several fields are named "url" the
                    // last one wins; with none, url stays null and nothing opens.
                    for (BannerField field : bannerItem.getFields()) {
                        if (field.getfName().equalsIgnoreCase("url")) {
                            url = field.getfValue();
                        }
                    }

                    if (url != null) {
                        String prefixedUrl = null;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            prefixedUrl = url;
                        } else {
                            prefixedUrl = "http://" + url;
                        }
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefixedUrl));
                        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(linkIntent);
                    }
                }
                // Used for email adspace selling
                else if (bannerItem.getRefType().equalsIgnoreCase("email")) {

                    // Defaults used when the banner has no matching fields. As with the link case,
                    // a later field with the same name overrides an earlier one.
                    String email = "contact@adspace.example";
                    String emailSubject = "Driven Adspace Enquiry";
                    String emailBody = "Hi! I would like to ask about advertisement space.";

                    for (BannerField field : bannerItem.getFields()) {
                        if (field.getfName().equalsIgnoreCase("email")) {
                            email = field.getfValue();
                        } else if (field.getfName().equalsIgnoreCase("emailSubject")) {
                            emailSubject = field.getfValue();
                        } else if (field.getfName().equalsIgnoreCase("emailBody")) {
                            emailBody = field.getfValue();
                        }
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the
                    // recipient goes in EXTRA_EMAIL as a one-element array.
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

                    // The new-task flag is set on the chooser, since that is the intent actually
                    // started.
                    Intent chooser = Intent.createChooser(emailIntent, "Send email...");
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If no app can handle the chooser, the toast shows the address so the user
                    // can write manually.
                    try {
                        context.startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(MApplication.getAppContext(), "There are no email clients installed. Please send your message to " + email, Toast.LENGTH_LONG).show();
                    }

                    // ------------------------------------------------------------------------
                    // Special reference types
                    // ------------------------------------------------------------------------

                } else if (bannerItem.getRefType().startsWith("_")) {

                    // Drops the leading underscore, e.g. "_home" becomes "home". Unlike the checks
                    // above, the switch is case-sensitive.
                    String action = bannerItem.getRefType().substring(1);

                    switch (action) {
                        case "matches":
                            // Matches needs a login; the main screen reads the starting-fragment
                            // extra to choose its section.
                            if (MApplication.isLoggedIn()) {
                                Intent matchesIntent = new Intent(context, MainActivity.class);
                                matchesIntent.putExtra("intent_main_starting_fragment", "fragment_main_matches");
                                matchesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(matchesIntent);
                            } else {
                                Toast.makeText(MApplication.getAppContext(), "You need to be logged in to access this feature", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "home":
                            // Home opens without a login check.
                            Intent homeIntent = new Intent(context, MainActivity.class);
                            homeIntent.putExtra("intent_main_starting_fragment", "fragment_main_home");
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(homeIntent);
                            break;
                        case "scrollToLatest":
                            Intent homeIntent2 = new Intent(context, MainActivity.class);
                            homeIntent2.putExtra("intent_main_starting_fragment", "fragment_main_home");
                            // Same home start as above plus a flag asking the main screen to
                            // scroll to its latest items.
                            homeIntent2.putExtra("intent_main_scroll_to_latest", true);
                            homeIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(homeIntent2);
                            break;
                        // Unknown underscore actions are ignored without any message.
                        default:
                            break;
                    }

                } else {
                    // Any other reference type is taken as one this app version does not know, and
                    // the user is told to update.
                    Toast.makeText(MApplication.getAppContext(), "Your app is outdated, please update it in the Google Play Store to access this feature.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

}
