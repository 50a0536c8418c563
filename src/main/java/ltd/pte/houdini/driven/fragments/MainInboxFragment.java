/*
 * Lists the user's chat channels and opens a chat screen when one is tapped. loadChatChannels
 * fetches all channels in one request and drops channels with no last message or with an id
 * already added. When the logged-in user is not WHEELY_USER_ID, the channel whose listing id
 * equals WHEELY_LISTING_ID is placed first. The display list and the id map are shared with the
 * adapter and are cleared before each load. Loads run on view creation and again on every
 * onResume, with isLoading blocking overlapping requests. Swipe-to-refresh detaches and reattaches
 * the fragment to rebuild it.
 */
package ltd.pte.houdini.driven.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.adapters.ChatChannelsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ChatChannelsHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Channel;
import ltd.pte.houdini.driven.models.responses.ChatChannelsResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.view.ChatChannelListItem;

public class MainInboxFragment extends DrivenFragment {

    public static final String TAG = MainInboxFragment.class.getSimpleName();
    private ChatChannelsRVAdapter rvAdapter;
    private ProgressLinearLayout progressActivity;
    private boolean isLoading = false;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private TextView noItemLayout;
    private MaterialDialog loadingDialg;

    /**
     * Ids of the channels already added; its size decides whether the empty state is shown.
     */
    private HashMap<Long, Boolean> chatChannelsHash;
    private ArrayList<ChatChannelListItem> inboxDisplayItems;

    /**
     * Set to true after the first response, so a later failure keeps the current content instead
     * of switching to the error view.
     */
    private boolean isScroll;

    private Toast mToast = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        chatChannelsHash = new HashMap<>();
        inboxDisplayItems = new ArrayList<>();

        loadingDialg = Utility.buildLoadingDialog(getActivity());

        LinearLayoutManager recycleViewLayoutManager = new LinearLayoutManager(getActivity());

        // The adapter gets the same list instance that loadChatChannels fills, and the click
        // callback defined below.
        rvAdapter = new ChatChannelsRVAdapter(getContext(), chatItemClickCallback, inboxDisplayItems);

        View view = inflater.inflate(R.layout.fragment_main_inbox, container, false);

        noItemLayout = view.findViewById(R.id.fragment_main_inbox_no_item_tv);

        RecyclerView recycleView = view.findViewById(R.id.fragment_main_inbox_rv);
        recycleView.setLayoutManager(recycleViewLayoutManager);
        recycleView.setAdapter(rvAdapter);

        isLoading = false;
        isScroll = false;
        progressActivity = view.findViewById(R.id.fragment_main_inbox);
        ProgressUtil.showLoading(progressActivity);

        inboxDisplayItems.clear();
        chatChannelsHash.clear();

        rvAdapter.setIsLoading(false);
        rvAdapter.notifyDataSetChanged();

        // onResume calls loadChatChannels again right after this; if this request is still
        // running, that call only clears the lists and returns, because isLoading is set.
        loadChatChannels();

        mySwipeRefreshLayout = view.findViewById(R.id.fragment_main_inbox_swipeRefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        return view;
    }

    private void refresh() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mySwipeRefreshLayout.setRefreshing(false);
    }

    private void loadChatChannels() {
        // Cleared before the isLoading check, so even a call that returns early leaves the list
        // empty until the running request fills it.
        inboxDisplayItems.clear();
        // True when the login user id matches the constant ignoring case; this decides whether one
        // channel is moved to the top.
        boolean isWheelyLoggedIn = String.valueOf(Constants.WHEELY_USER_ID).equalsIgnoreCase(MApplication.getLoginUserId());
        if (this.isLoading) {
            return;
        }

        this.isLoading = true;
        rvAdapter.setIsLoading(true);

        try {
            if (loadingDialg != null && !loadingDialg.isShowing())
                loadingDialg.show();

            // All channels come back in one response; there is no paging here.
            ChatChannelsHandler.getInstance().getChatChannels(
                    TAG,
                    new CallbackHandler<ChatChannelsResponse>() {
                        @Override
                        public void onSuccess(ChatChannelsResponse response, ErrorResponse errorResponse) {
                            if (loadingDialg != null && loadingDialg.isShowing()) {
                                loadingDialg.dismiss();
                            }
                            isLoading = false;
                            // Set even when the response status is not 1.
                            isScroll = true;
                            rvAdapter.setIsLoading(false);

                            // Anything other than status 1 with a channel array is only logged,
                            // and the progress layout stays as it was.
                            if (response.getStatus() == 1 && response.getChannels() != null) {
                                //Hide the loadings
                                ProgressUtil.showContent(progressActivity);

                                Channel[] chatChannels = response.getChannels();
                                if (isWheelyLoggedIn) {
                                    for (int i = 0; i < response.getChannels().length; i++) {
                                        Log.e(TAG, response.getChannels()[i].toString());
                                        // Only channels with a last message and an id not seen
                                        // before are added, in response order.
                                        if (chatChannelsHash.get(chatChannels[i].getId())
                                                == null && chatChannels[i].getLastChatMsg() != null) {
                                            chatChannelsHash.put(chatChannels[i].getId(), true);
                                            Channel chatChannel = chatChannels[i];
                                            ChatChannelListItem listItem = new ChatChannelListItem(chatChannel);
                                            inboxDisplayItems.add(listItem);
                                        }
                                    }
                                } else {
                                    // Example: channels A, B and C, where only B has listing id
                                    // WHEELY_LISTING_ID, are shown as B, A, C.
                                    ChatChannelListItem premiumChatChannel = null;
                                    ArrayList<ChatChannelListItem> listItems = new ArrayList<>();
                                    for (int i = 0; i < response.getChannels().length; i++) {
                                        Log.e(TAG, response.getChannels()[i].toString());
                                        if (chatChannelsHash.get(chatChannels[i].getId()) == null
                                                && chatChannels[i].getLastChatMsg() != null) {
                                            chatChannelsHash.put(chatChannels[i].getId(), true);
                                            Channel chatChannel = chatChannels[i];
                                            ChatChannelListItem listItem = new ChatChannelListItem(chatChannel);
                                            // this listing's channel is shown first
                                            if (chatChannel.getListingId() == Constants.WHEELY_LISTING_ID)
                                                premiumChatChannel = listItem;
                                            else
                                                listItems.add(listItem);
                                        }
                                    }

                                    if (premiumChatChannel != null)
                                        inboxDisplayItems.add(premiumChatChannel);
                                    inboxDisplayItems.addAll(listItems);
                                }
                                // Shows the empty state when no channel was added, which includes
                                // a response where every channel lacks a last message.
                                if (chatChannelsHash.size() == 0) {
                                    ProgressUtil.showEmpty(ProgressUtil.CHAT_TITLE, ProgressUtil.CHAT_EMPTY, getContext(), progressActivity);
                                }
                                rvAdapter.refreshAdapter(isLoading, inboxDisplayItems);
                            } else {
                                Log.e(TAG, response.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse errorResponse) {
                            if (loadingDialg != null && loadingDialg.isShowing()) {
                                loadingDialg.dismiss();
                            }

                            // The error view appears only when no response has arrived yet.
                            if (isScroll) {
                                ProgressUtil.showContent(progressActivity);
                            } else {
                                ProgressUtil.showError(getContext(), MainInboxFragment.this, progressActivity);
                            }

                            isLoading = false;
                            rvAdapter.setIsLoading(false);
                            Log.e(TAG, errorResponse.getMessage());

                            if (mToast != null)
                                mToast.cancel();

                            // The message is chosen by HTTP status code, and any toast still
                            // showing is cancelled first.
                            mToast = Toast.makeText(MApplication.getAppContext(),
                                    Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                                    Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                    }
            );

            // The callbacks and this line dismiss the dialog only if it is showing, so whichever
            // runs second does nothing.
            if (this.loadingDialg != null && this.loadingDialg.isShowing()) {
                this.loadingDialg.dismiss();
            }
        } catch (Exception e) {
            if (this.loadingDialg != null && this.loadingDialg.isShowing()) {
                this.loadingDialg.dismiss();
            }
            // Reached when issuing the request throws; besides the error view, the no-item text is
            // made visible.
            ProgressUtil.showError(getContext(), MainInboxFragment.this, progressActivity);
            Toast.makeText(MApplication.getAppContext(), "Unable to get inbox", Toast.LENGTH_SHORT).show();
            noItemLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Opens ChatActivity with the channel id, channel name and listing id as extras. The catch
     * covers getActivity() returning null once the fragment is detached.
     */
    private ChatChannelsRVAdapter.ChatChannelsItemClickCallback chatItemClickCallback = new ChatChannelsRVAdapter.ChatChannelsItemClickCallback() {
        @Override
        public void onChatChannelsItemClicked(long channelId, String channelName, long listingId) {
            Intent intent = new Intent(MApplication.getAppContext(), ChatActivity.class);
            intent.putExtra("intent_chat_channel_id", channelId);
            intent.putExtra("intent_chat_channel_name", channelName);
            intent.putExtra("intent_listing_id", listingId);
            try {
                getActivity().startActivity(intent);
            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Reloads on every resume, for example on return from ChatActivity. It first empties the list
     * and the id map and notifies the adapter, so old rows are gone while the new load runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.inboxDisplayItems.clear();
        this.chatChannelsHash.clear();
        rvAdapter.notifyDataSetChanged();
        loadChatChannels();
    }
}
