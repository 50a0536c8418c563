/*
 * Renders a chat conversation in which each ChatLogListItem's getType value picks one of five
 * layouts. Types 1 and 2 are text bubbles for self and other, 3 and 4 are image bubbles for self
 * and other, and any other value is a date header. The same value drives getItemViewType,
 * onCreateViewHolder and the switch in onBindViewHolder, so each bind case's cast matches the
 * holder created for that type. Text bubbles get a URLSpan over every Utility.URL_PATTERN match so
 * links are tappable. Image bubbles load the content as a URL and copy it to the clipboard on long
 * press.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.view.ChatLogListItem;

public class ChatMessagesRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ChatMessagesRVAdapter";
    /**
     * Holds the caller's list by reference, so both the add methods and the caller's own changes
     * alter what is shown.
     */
    List<ChatLogListItem> chatItems = new ArrayList<ChatLogListItem>();
    private Context context;
    private LayoutInflater inflater;
    private ActionMode mActionMode;


    public ChatMessagesRVAdapter(Context context, List<ChatLogListItem> chatItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.chatItems = chatItems;
    }

    /**
     * Appends to the end of the list without notifying the RecyclerView, so the caller must signal
     * the change. The list passed to the constructor must support add.
     */
    public void add(ChatLogListItem item) {
        this.chatItems.add(item);
    }

    /**
     * Appends every item in order with no notification. Passing a null list throws a
     * NullPointerException from addAll.
     */
    public void add(List<ChatLogListItem> item) {
        this.chatItems.addAll(item);
    }

    /**
     * Passes straight through to the list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ChatLogListItem getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The type values used here must match those in onBindViewHolder's switch, or its cast to
        // the holder class fails.
        switch (viewType) {
            case 1:

                view = inflater.inflate(R.layout.chat_message_bubble_self, parent, false);
                viewHolder = new ViewHolderSelfMessage(view);
                break;
            case 2:

                view = inflater.inflate(R.layout.chat_message_bubble_other, parent, false);
                viewHolder = new ViewHolderOtherMessage(view);
                break;
            case 3:

                view = inflater.inflate(R.layout.chat_message_image_bubble_self, parent, false);
                viewHolder = new ViewHolderSelfImageMsg(view);
                break;
            case 4:

                view = inflater.inflate(R.layout.chat_message_image_bubble_other, parent, false);
                viewHolder = new ViewHolderOtherImageMsg(view);
                break;
            // Any type other than 1 to 4, including 0 or negatives, is created as a date header.
            default:

                view = inflater.inflate(R.layout.chat_date_header, parent, false);
                viewHolder = new ViewHolderDateHeader(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // The type is read directly from the item, with no range check; unknown values fall
        // through to the header layout.
        return chatItems.get(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // Declared final so the long-press listeners created below can read the item's
            // content.
            final ChatLogListItem item = chatItems.get(position);

//          Hyper link message body
            SpannableString spannableString = new SpannableString(item.getContent());
            // Each match gets a URLSpan over exactly the matched text, with that text as the link
            // target; a message with two URLs gets two spans. EXCLUSIVE_EXCLUSIVE keeps the spans
            // from spreading to text inserted at their edges. The spannable is built for every
            // type, but only the text bubbles display it.
            Matcher matcher = Utility.URL_PATTERN.matcher(spannableString);
            while (matcher.find()) {
                spannableString.setSpan(new URLSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            switch (item.getType()) {
                case 1:
                    ViewHolderSelfMessage viewHolderSelfMessage = (ViewHolderSelfMessage) holder;
                    viewHolderSelfMessage.content_tv.setText(spannableString);
                    // Without LinkMovementMethod the URLSpans would render but not respond to
                    // taps.
                    viewHolderSelfMessage.content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The time string from the item is shown as is, with no parsing.
                    viewHolderSelfMessage.time_tv.setText(item.getTime());

                    viewHolderSelfMessage.content_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (mActionMode != null) {
                                    mActionMode = null;
                                }
                            }
                        }
                    });

                    viewHolderSelfMessage.content_rl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (mActionMode != null) {
                                    mActionMode = null;
                                }
                            }

                        }
                    });
                    break;
                case 2:
                    final ViewHolderOtherMessage viewHolderOtherMessage = (ViewHolderOtherMessage) holder;
                    viewHolderOtherMessage.content_tv.setText(spannableString);
                    // This mirrors the self bubble, with the same span and link handling on the
                    // other side's layout.
                    viewHolderOtherMessage.content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolderOtherMessage.time_tv.setText(item.getTime());

                    viewHolderOtherMessage.content_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (mActionMode != null) {
                                    mActionMode = null;
                                }
                            }
                        }
                    });

                    viewHolderOtherMessage.content_rl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (mActionMode != null) {
                                    mActionMode = null;
                                }
                            }

                        }
                    });
                    break;
                case 3:
                    ViewHolderSelfImageMsg viewHolderSelfImageMsg = (ViewHolderSelfImageMsg) holder;
                    // For image bubbles the content is the image URL. centerInside shows the whole
                    // image within the bounds, rather than cropping it the way the list thumbnails
                    // do.
                    Picasso.with(context).load(item.getContent()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).fit().centerInside().into(viewHolderSelfImageMsg.image_iv);
                    viewHolderSelfImageMsg.time_tv.setText(item.getTime());

                    // The listener is replaced on every bind, so a recycled bubble copies its
                    // current item's URL, not an earlier one.
                    viewHolderSelfImageMsg.image_iv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // Copy URL to clipboard
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The URL is copied as plain text under a fixed label.
                            ClipData clip = ClipData.newPlainText("Copied Text", item.getContent());
                            clipboard.setPrimaryClip(clip);
                            if (clipboard != null) {
                                Toast.makeText(MApplication.getAppContext(), "Image Link Copied!", Toast.LENGTH_SHORT).show();
                            } else { //Getting Clipboard from Clipboard service failed
                                Toast.makeText(MApplication.getAppContext(), "Error: Unable to Copy Image Link!", Toast.LENGTH_SHORT).show();
                            }
                            // Returning true consumes the long press, so no normal click fires
                            // after it.
                            return true;
                        }
                    });

                    break;
                case 4:
                    ViewHolderOtherImageMsg viewHolderOtherImageMsg = (ViewHolderOtherImageMsg) holder;
                    // This is the other side's image bubble, with loading and long-press copying
                    // the same as for self images.
                    Picasso.with(context).load(item.getContent()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).fit().centerInside().into(viewHolderOtherImageMsg.image_iv);
                    viewHolderOtherImageMsg.time_tv.setText(item.getTime());

                    viewHolderOtherImageMsg.image_iv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // Copy URL to clipboard
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", item.getContent());
                            clipboard.setPrimaryClip(clip);
                            if (clipboard != null) {
                                Toast.makeText(MApplication.getAppContext(), "Image Link Copied!", Toast.LENGTH_SHORT).show();
                            } else { //Getting Clipboard from Clipboard service failed
                                Toast.makeText(MApplication.getAppContext(), "Error: Unable to Copy Image Link!", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    break;
                default:
                    ViewHolderDateHeader viewHolderDateHeader = (ViewHolderDateHeader) holder;
                    // Header items store the already formatted date text in their content.
                    viewHolderDateHeader.date_tv.setText(item.getContent());
                    break;
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed, including a ClassCastException if an item's type
            // changed after its holder was created.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // The count is exactly the list size, with no footer row. Because isLoading is ignored
        // here, setIsLoading never changes this adapter's count and so sends no notification.
        return chatItems.size();
    }

    /**
     * Caches the image and time views of an image bubble from the other participant.
     */
    public static class ViewHolderOtherImageMsg extends RecyclerView.ViewHolder {
        ImageView image_iv;
        TextView time_tv;

        ViewHolderOtherImageMsg(View view) {
            super(view);
            this.image_iv = (ImageView) view.findViewById(R.id.chat_message_image_bubble_other_content_iv);
            this.time_tv = (TextView) view.findViewById(R.id.chat_message_image_bubble_other_time_tv);
        }
    }

    /**
     * Caches the image and time views of the user's own image bubble.
     */
    public static class ViewHolderSelfImageMsg extends RecyclerView.ViewHolder {
        ImageView image_iv;
        TextView time_tv;

        ViewHolderSelfImageMsg(View view) {
            super(view);
            this.image_iv = (ImageView) view.findViewById(R.id.chat_message_image_bubble_self_content_iv);
            this.time_tv = (TextView) view.findViewById(R.id.chat_message_image_bubble_self_time_tv);
        }
    }

    /**
     * Caches the container, text and time views of a text bubble from the other participant.
     */
    public static class ViewHolderOtherMessage extends RecyclerView.ViewHolder {
        LinearLayout content_ll;
        RelativeLayout content_rl;
        TextView content_tv;
        TextView time_tv;

        ViewHolderOtherMessage(View view) {
            super(view);
            this.content_ll = (LinearLayout) view.findViewById(R.id.chat_message_bubble_other_content_ll);
            this.content_rl = (RelativeLayout) view.findViewById(R.id.chat_message_bubble_other_content_rl);
            this.content_tv = (TextView) view.findViewById(R.id.chat_message_bubble_other_content_tv);
            this.time_tv = (TextView) view.findViewById(R.id.chat_message_bubble_other_time_tv);
        }
    }

    /**
     * Caches the container, text and time views of the user's own text bubble.
     */
    public static class ViewHolderSelfMessage extends RecyclerView.ViewHolder {
        LinearLayout content_ll;
        RelativeLayout content_rl;
        TextView content_tv;
        TextView time_tv;

        ViewHolderSelfMessage(View view) {
            super(view);

            this.content_ll = (LinearLayout) view.findViewById(R.id.chat_message_bubble_self_content_ll);
            this.content_rl = (RelativeLayout) view.findViewById(R.id.chat_message_bubble_self_content_rl);
            this.content_tv = (TextView) view.findViewById(R.id.chat_message_bubble_self_content_tv);
            this.time_tv = (TextView) view.findViewById(R.id.chat_message_bubble_self_time_tv);
        }
    }

    /**
     * Caches the single text view of a date header row.
     */
    public static class ViewHolderDateHeader extends RecyclerView.ViewHolder {
        TextView date_tv;

        ViewHolderDateHeader(View view) {
            super(view);
            this.date_tv = (TextView) view.findViewById(R.id.chat_date_header_tv);
        }
    }
}
