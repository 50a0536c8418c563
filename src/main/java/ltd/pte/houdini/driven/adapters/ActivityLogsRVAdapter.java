/*
 * Binds a paged list of activity-log entries into a RecyclerView, with an optional trailing
 * progress row. getItemCount adds one footer slot while the base adapter reports loading, and
 * getItemViewType maps that slot, and any null entry, to the footer type, so onCreateViewHolder
 * builds a ProgressViewHolder there. For ordinary rows, onBindViewHolder derives a destination
 * from the activity type string and uses it with shouldShowUser to pick which images appear. It
 * also installs click listeners that look the entry up again at click time and open a listing,
 * owner board, user profile or external link. refreshAdapter swaps in a new list and footer flag
 * and redraws everything.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.custom.CropTransformation;
import ltd.pte.houdini.driven.models.pojo.Relation;
import ltd.pte.houdini.driven.models.view.ActivityLogListItem;

public class ActivityLogsRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = ActivityLogsRVAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_VIEW_TYPE_BASIC = 0;
                private static final int ITEM_VIEW_TYPE_FOOTER = 1;
                private List<ActivityLogListItem> activityLogs = new ArrayList<>();
                private LayoutInflater inflater;
                /**
                 * Footer flag, set only by refreshAdapter: false shows a spinning progress bar in
                 * the footer row, true hides it.
                 */
                private boolean value;
                private Context context;

                /**
                 * Keeps the caller's list itself rather than a copy; the inflater is built once
                 * from the context and reused for every row.
                 */
                public ActivityLogsRVAdapter(Context context, List<ActivityLogListItem> activityLogs) {
                this.activityLogs = activityLogs;
                this.context = context;
                this.inflater = LayoutInflater.from(this.context);
                }

                /**
                 * Where a tap on a row leads; NONE rows ignore taps because the click switch has
                 * no case for it.
                 */
                enum ActivityLogMainDestination {
    LISTING, UNIBOARD, LINK, USER, NONE
                }

    /**
     * Classifies the raw activity type by exact match, then prefix, then suffix: "smart_notif"
     * gives LISTING, "listing_favourited_owner" gives UNIBOARD, "listing_sold" gives LISTING, any
     * type starting "link" gives LINK, any starting "user" gives USER, and anything else gives
     * NONE. A null type throws here.
     */
    private static ActivityLogMainDestination getNavigationDestination(String type) {
        if (type.equals("smart_notif")) {
            return ActivityLogMainDestination.LISTING;
        } else if (type.startsWith("listing")) {
            // Owner-side listing events open the owner board instead of the public listing page.
            if (type.endsWith("_owner")) {
                return ActivityLogMainDestination.UNIBOARD;
            } else {
                return ActivityLogMainDestination.LISTING;
            }
        } else if (type.startsWith("link")) {
            return ActivityLogMainDestination.LINK;
        } else if (type.startsWith("user")) {
            return ActivityLogMainDestination.USER;
        } else {
            return ActivityLogMainDestination.NONE;
        }
    }

    /**
     * True for three exact owner or sale types, or any type beginning "listing+user"; such a type
     * also begins with "listing", so its destination is LISTING or UNIBOARD, never USER.
     */
    private static boolean shouldShowUser(String type) {
        final String[] LOOKUPS = {"listing_favourited_owner", "listing_sold", "listing_offered_owner"};
        for (String v : LOOKUPS) {
            if (v.equals(type)) {
                return true;
            }
        }
        if (type.startsWith("listing+user")) {
            return true;
        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than BASIC, FOOTER included, gets the progress layout.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            View v1 = inflater.inflate(R.layout.list_item_activity_log_1, parent, false);
            viewHolder = new ViewHolder(v1);
        } else {
            View v1 = inflater.inflate(R.layout.prograss_bar, parent, false);
            viewHolder = new ProgressViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The instanceof check guards the cast below; any holder that fails it is handled as the
        // footer and cast to ProgressViewHolder.
        if (holder instanceof ViewHolder && getItemViewType(position) == ITEM_VIEW_TYPE_BASIC) {
            // Any failure while binding is printed and stops binding the rest of this row.
            // A date that does not match the expected pattern shows "N.A.".
            try {

                ActivityLogListItem activityLogListItem = activityLogs.get(position);

                // Computed once per bind only to choose images; the click listener recomputes it
                // from the entry found at click time.
                final ActivityLogMainDestination destination = getNavigationDestination(activityLogListItem.getActivityType());
                
                Relation relations = activityLogListItem.getRelations();

                boolean showUser = shouldShowUser(activityLogListItem.getActivityType());

                if (relations != null) {
                    relations.getUser();
                }
                if (relations != null) {
                    relations.getListing();
                }

                String mainImageUrl = activityLogListItem.getListingImageURL();
                String userProfileImageUrl = activityLogListItem.getUserImageURL();
                String descriptionText = activityLogListItem.getDescription();
                String dateText = activityLogListItem.getDisplayTime();

                if (descriptionText != null) {
                    ((ViewHolder) holder).description_tv.setText(descriptionText);
                } else {
                    ((ViewHolder) holder).description_tv.setText("N.A.");
                }
                if (dateText != null) {
                    try {
                        // Server times are read as UTC in the pattern "yyyy-MM-dd HH:mm:ss", then
                        // printed by a second formatter that uses the device's default zone, so a
                        // stored time of 14:07:00 shows as "2:07 PM" followed by day, month name
                        // and year on a UTC device, and shifted on others.
                        SimpleDateFormat initialDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
                        initialDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                        Date date = initialDateFormat.parse(dateText);
                        initialDateFormat.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat formattedData = new SimpleDateFormat("h:mm a, d MMMM yyyy", Locale.US);

                        String converetdDate = formattedData.format(date);
                        ((ViewHolder) holder).time_tv.setText(converetdDate);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        ((ViewHolder) holder).time_tv.setText("N.A.");
                    }
                } else {
                    ((ViewHolder) holder).time_tv.setText("N.A.");
                }

                // The profile thumbnail has three states: a loaded image with tap-to-profile when
                // the type shows a user and a URL exists, a placeholder when the type shows a user
                // but has no URL, and hidden otherwise.
                if (!TextUtils.isEmpty(userProfileImageUrl) && showUser) {
                    ((ViewHolder) holder).user_profile_image_iv.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).user_profile_image_iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A row that was removed or is not yet laid out reports NO_POSITION;
                            // reading the position at click time instead of capturing the bind
                            // position keeps the tap on the right entry after inserts or removals.
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            Relation.User user = activityLogs.get(holder.getAdapterPosition()).getRelations().getUser();
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("intent_listing_user_profile_id", user.getId());
                            // The new-task flag is needed because the context may not be an
                            // Activity, and Android rejects startActivity from a non-Activity
                            // context without it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    });
                    // The URL is trimmed so stray surrounding whitespace does not break the load;
                    // the same placeholder shows while loading and on error.
                    Picasso.with(context).load(userProfileImageUrl.trim()).placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).fit().centerCrop().into(((ViewHolder) holder).user_profile_image_iv);
                } else if (TextUtils.isEmpty(userProfileImageUrl) && showUser) {
                    ((ViewHolder) holder).user_profile_image_iv.setVisibility(View.VISIBLE);
                    // Cancelling matters for recycled rows: a load still pending from a previous
                    // entry would otherwise finish later and overwrite the placeholder.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).user_profile_image_iv);
                    ((ViewHolder) holder).user_profile_image_iv.setImageResource(R.drawable.ic_profile_placeholder);
                } else {
                    ((ViewHolder) holder).user_profile_image_iv.setVisibility(View.GONE);
                }


                // Main image: the listing picture, cropped through CropTransformation, for LISTING
                // and UNIBOARD rows; the user's picture for USER rows; the generic placeholder for
                // everything else.
                if (!TextUtils.isEmpty(mainImageUrl) && (destination == ActivityLogMainDestination.LISTING || destination == ActivityLogMainDestination.UNIBOARD)) {
                    ((ViewHolder) holder).image_iv.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(mainImageUrl.trim()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).fit().centerCrop().transform(new CropTransformation()).into(((ViewHolder) holder).image_iv);
                } else if (!TextUtils.isEmpty(userProfileImageUrl) && destination == ActivityLogMainDestination.USER) {
                    ((ViewHolder) holder).image_iv.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(userProfileImageUrl.trim()).placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).fit().centerCrop().into(((ViewHolder) holder).image_iv);
                } else {
                    // As with the profile view, the cancel comes before setting the placeholder so
                    // an earlier load for this recycled view cannot replace it.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).image_iv);
                    ((ViewHolder) holder).image_iv.setImageResource(R.drawable.image_placeholder);
                }

                ((ViewHolder) holder).main_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        ActivityLogListItem activityLogListItem = activityLogs.get(holder.getAdapterPosition());
                        Relation relations = activityLogListItem.getRelations();

                        // Rows without relations have nothing to open, so taps do nothing.
                        if (relations == null) {
                            return;
                        }

                        Relation.Listing listing = relations.getListing();
                        Relation.User user = relations.getUser();
                        String link = relations.getLink();
                        String url = relations.getExtras().getUrl();

                        // LISTING and UNIBOARD send the same id and title extras to different
                        // screens; a missing listing or user ends the tap silently.
                        switch (getNavigationDestination(activityLogListItem.getActivityType())) {
                            case LISTING:
                                if (listing == null) {
                                    return;
                                }

                                Intent intent = new Intent(context, ListingDetailsActivity.class);
                                intent.putExtra("intent_listing_id", listing.getId());
                                intent.putExtra("intent_listing_title", listing.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                break;
                            case UNIBOARD:
                                if (listing == null) {
                                    return;
                                }

                                Intent uniboard = new Intent(context, ListingOwnerDetailsActivity.class);
                                uniboard.putExtra("intent_listing_id", listing.getId());
                                uniboard.putExtra("intent_listing_title", listing.getTitle());
                                uniboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(uniboard);
                                break;
                            case USER:
                                if (user == null) {
                                    return;
                                }

                                Intent userProfile = new Intent(context, UserProfileActivity.class);
                                userProfile.putExtra("intent_listing_user_profile_id", user.getId());
                                userProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(userProfile);
                                break;
                            case LINK:
                                String urlToOpen = null;
                                if (link != null && !link.isEmpty()) {
                                    urlToOpen = link;
                                } else if (url != null && !url.isEmpty()) {
                                    urlToOpen = url;
                                }
                                if (urlToOpen != null && !urlToOpen.isEmpty()) {
                                    if (!urlToOpen.startsWith("http://") && !urlToOpen.startsWith("https://")) {
                                        urlToOpen = "http://" + urlToOpen;
                                    }

                                    Intent launchLink = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                                    launchLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(launchLink);
                                }
                                break;
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Footer row: shown as an indeterminate spinner until refreshAdapter passes true.
            if (!value) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end of the list, and null entries, become footer rows; with 5
        // entries and loading on, position 5 is the footer.
        return (position >= activityLogs.size()) ? ITEM_VIEW_TYPE_FOOTER : (activityLogs.get(position) != null ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows; while getIsLoading() is true one more slot is added for
        // the footer, so 5 entries plus loading gives 6.
        int count = (this.activityLogs == null) ? 0 : this.activityLogs.size();

        if (getIsLoading()) {
            count++;
        }

        return count;
    }


    /**
     * Replaces both the footer flag and the list reference, then redraws every row.
     */
    public void refreshAdapter(boolean value, List<ActivityLogListItem> activityLogList) {
        this.value = value;
        this.activityLogs = activityLogList;
        notifyDataSetChanged();
    }

    /**
     * Holder for a basic row; its views are looked up once from list_item_activity_log_1.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_iv;
        TextView time_tv;
        TextView description_tv;
        ImageView user_profile_image_iv;
        LinearLayout data_rl;
        LinearLayout main_container;

        ViewHolder(View itemView) {
            super(itemView);

            image_iv = (ImageView) itemView.findViewById(R.id.list_item_activity_log_1_image);
            time_tv = (TextView) itemView.findViewById(R.id.list_item_activity_log_1_time_tv);
            description_tv = (TextView) itemView.findViewById(R.id.list_item_activity_log_1_desc_tv);
            user_profile_image_iv = (ImageView) itemView.findViewById(R.id.list_item_activity_log_1_user_profile_image);
            data_rl = (LinearLayout) itemView.findViewById(R.id.list_item_activity_log_1_relative_layout);
            main_container = (LinearLayout) itemView.findViewById(R.id.list_item_activity_log_1_main_container);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // Gives the footer's progress bar the same bordered background drawable used for
            // activity-log rows.
            progressBar.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.activity_log_border));

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }
}
