/*
 * Shows chat channels in a RecyclerView, optionally followed by one progress footer row. The row
 * count is the list size plus one while the base class's loading flag is set. getItemViewType maps
 * any position past the list, or a null entry, to the footer type. onBindViewHolder fills each
 * channel row and stores its position as the view's tag. The click listener attached in
 * onCreateViewHolder reads that tag to report the channel's id, name and listing id.
 * refreshAdapter replaces the list and the footer's visibility flag together, then redraws every
 * row.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.view.ChatChannelListItem;

public class ChatChannelsRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ChatChannelsRVAdapter";
    /**
     * A real channel row; it is used only for non-null entries inside the list's bounds.
     */
    private static final int ITEM_VIEW_TYPE_BASIC = 0;
    /**
     * The progress row, used past the end of the list or for a null entry.
     */
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    private Context context;
    private ChatChannelsItemClickCallback callback;
    /**
     * The empty list is overwritten by the constructor argument. getItemCount treats a null list
     * as having no rows.
     */
    private List<ChatChannelListItem> chatChannels = new ArrayList<ChatChannelListItem>();
    private LayoutInflater inflater;
    /**
     * When true, a footer row that is still counted is bound with its ProgressBar GONE instead of
     * spinning. It changes only through refreshAdapter.
     */
    private boolean hideProgress;

    public ChatChannelsRVAdapter(Context context, ChatChannelsItemClickCallback callback, List<ChatChannelListItem> chatChannels) {
        this.chatChannels = chatChannels;
        this.context = context;
        this.callback = callback;
        // Created once from the context and reused for every row this adapter inflates.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            v = inflater.inflate(R.layout.list_item_chat_log_linear, parent, false);
            // The listener is attached once per inflated view, not once per bind. It looks up the
            // channel when the tap happens, using the Integer position tag written in
            // onBindViewHolder, so a recycled view reports its current row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // All three values come from the same list entry, fetched three times by
                        // the same tag index.
                        callback.onChatChannelsItemClicked(chatChannels.get((Integer) v.getTag()).getId(), chatChannels.get((Integer) v.getTag()).getChatChannelName(), chatChannels.get((Integer) v.getTag()).getListingId());

                    }
                }
            });
            viewHolder = new ViewHolder(v);
        } else {
            // Any view type other than the basic one gets the progress layout.
            v = inflater.inflate(R.layout.prograss_bar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 channels and loading on, getItemCount is 11, so position 10 is past the
        // list and becomes the footer.
        if (position >= chatChannels.size()) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            // A null placeholder entry inside the list is also drawn as a footer.
            return chatChannels.get(position) != null ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both checks are needed: the holder must be a channel ViewHolder, and the position must
        // still map to the basic type.
        if (holder instanceof ViewHolder && getItemViewType(position) == ITEM_VIEW_TYPE_BASIC) {
            try {

//                Set profile Image
                if (chatChannels.get(position).getListingId() == Constants.WHEELY_LISTING_ID && !String.valueOf(Constants.WHEELY_USER_ID).equalsIgnoreCase(MApplication.getLoginUserId())) {
                    // The profile slot gets the fixed wheely drawable when the listing id equals
                    // WHEELY_LISTING_ID and the logged-in user id, compared as a string ignoring
                    // case, differs from WHEELY_USER_ID. Any pending load on the recycled view is
                    // cancelled first so it cannot overwrite the drawable.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).image_iv);
                    ((ViewHolder) holder).image_iv.setImageResource(R.drawable.ic_common_wheely);
                } else {
                    // TextUtils.isEmpty treats both null and "" as no image.
                    if (!TextUtils.isEmpty(chatChannels.get(position).getProfileImageURL())) {
                        // The URL is trimmed before loading, so surrounding whitespace from the
                        // data does not reach Picasso.
                        Picasso.with(context).load(chatChannels.get(position).getProfileImageURL().trim()).placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).fit().centerCrop().into(((ViewHolder) holder).image_iv);
                    } else {
                        // The cancel-then-set pattern keeps a load started for an earlier row from
                        // landing on a row that has no profile image.
                        Picasso.with(context).cancelRequest(((ViewHolder) holder).image_iv);
                        ((ViewHolder) holder).image_iv.setImageResource(R.drawable.ic_profile_placeholder);
                    }
                }


//            Wheely chat layout changes
                if (chatChannels.get(position).getListingId() == Constants.WHEELY_LISTING_ID && !String.valueOf(Constants.WHEELY_USER_ID).equalsIgnoreCase(MApplication.getLoginUserId())) {
                    ((ViewHolder) holder).chat_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.chat_wheely_bg_color));
                    ((ViewHolder) holder).listing_image_iv.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).wheely_listing_image.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).wheely_listing_image.setImageResource(R.drawable.ic_common_wheely);
                } else if (chatChannels.get(position).getListingId() == Constants.WHEELY_LISTING_ID && String.valueOf(Constants.WHEELY_USER_ID).equalsIgnoreCase(MApplication.getLoginUserId())) {
                    ((ViewHolder) holder).chat_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.chat_wheely_bg_color));
                    ((ViewHolder) holder).listing_image_iv.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).wheely_listing_image.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).wheely_listing_image.setImageResource(R.drawable.ic_common_wheely);
                } else {
                    ((ViewHolder) holder).chat_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
                    ((ViewHolder) holder).listing_image_iv.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).wheely_listing_image.setVisibility(View.INVISIBLE);
                }

//                Set Name
                if (chatChannels.get(position).getName() != null) {
                    ((ViewHolder) holder).name_tv.setText(chatChannels.get(position).getName());
                } else {
                    ((ViewHolder) holder).name_tv.setText("N.A.");
                }
//                Set Message
                if (chatChannels.get(position).getMessage() != null) {
                    ((ViewHolder) holder).message_tv.setText(chatChannels.get(position).getMessage());
                } else {
                    ((ViewHolder) holder).message_tv.setText("N.A.");
                }
//                Set Time
                if (chatChannels.get(position).getDisplayTime() != null) {
                    // The display time is parsed as "yyyy-MM-dd HH:mm:ss" in UTC.
                    // Utility.getTimeAgo then turns it into relative text for the current context.
                    Date temp_date = Utility.parseDateString(chatChannels.get(position).getDisplayTime(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                    ((ViewHolder) holder).time_tv.setText(Utility.getTimeAgo(temp_date, context));
                } else {
                    ((ViewHolder) holder).time_tv.setText("N.A.");
                }
//                Set Subject
                if (chatChannels.get(position).getSubject() != null) {
                    ((ViewHolder) holder).subject_tv.setText(chatChannels.get(position).getSubject());
                } else {
                    ((ViewHolder) holder).subject_tv.setText("N.A.");
                }
//                Listing Image
                if (!TextUtils.isEmpty(chatChannels.get(position).getListingImageURL())) {
                    // The listing thumbnail shows the generic image placeholder while loading and
                    // on error, with the same trimming as the profile URL.
                    Picasso.with(context).load(chatChannels.get(position).getListingImageURL().trim()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).fit().centerCrop().into(((ViewHolder) holder).listing_image_iv);
                } else {
                    // A row without a listing image cancels any pending load for its recycled
                    // view, then shows the placeholder.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).listing_image_iv);
                    ((ViewHolder) holder).listing_image_iv.setImageResource(R.drawable.image_placeholder);
                }
//            Set tag
                ((ViewHolder) holder).itemView.setTag(position);
            } catch (Exception ex) {
                // If any bind step throws, the exception is printed and swallowed. Fields after
                // the failing step then keep whatever the recycled view last showed, including its
                // position tag.
                ex.printStackTrace();
            }
        } else {

//            Progress bar
            if (!hideProgress) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // While loading, one slot is appended for the footer. For example, 5 channels give 6 rows.
        // A null list gives 0 rows whatever the loading flag says.
        return chatChannels == null ? 0 : chatChannels.size() + (getIsLoading() ? 1 : 0);
    }

    /**
     * The list reference is stored as passed, with no copy made here, and every row is rebound.
     * This does not change isLoading, so whether a footer row exists still depends on
     * setIsLoading.
     */
    public void refreshAdapter(boolean hide, List<ChatChannelListItem> listChatLogs) {
        hideProgress = hide;
        chatChannels = listChatLogs;
        notifyDataSetChanged();

    }

    public interface ChatChannelsItemClickCallback {
        /**
         * Receives the values of the tapped row's entry, looked up by its stored position.
         */
        void onChatChannelsItemClicked(long chatChannelId, String chatChannelName, long listingId);
    }

    /**
     * Looks up each child view once per inflated channel row, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chat_layout;
        ImageView image_iv;
        TextView name_tv;
        TextView subject_tv;
        TextView message_tv;
        TextView time_tv;
        ImageView listing_image_iv;
        ImageView wheely_listing_image;

        ViewHolder(View view) {
            super(view);
            this.wheely_listing_image = (ImageView) view.findViewById(R.id.list_item_chat_log_wheely_listing_image);
            this.chat_layout = (LinearLayout) view.findViewById(R.id.list_item_chat_linear_layout);
            this.image_iv = (ImageView) view.findViewById(R.id.list_item_chat_log_image);
            this.time_tv = (TextView) view.findViewById(R.id.list_item_chat_log_time_tv);
            this.subject_tv = (TextView) view.findViewById(R.id.list_item_chat_log_subject_tv);
            this.message_tv = (TextView) view.findViewById(R.id.list_item_chat_log_msg_tv);
            this.name_tv = (TextView) view.findViewById(R.id.list_item_chat_log_name_tv);
            this.listing_image_iv = (ImageView) view.findViewById(R.id.list_item_chat_log_listing_image);
        }
    }

    /**
     * Holds the footer's ProgressBar; onBindViewHolder toggles it between spinning and gone
     * according to hideProgress.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }
}
