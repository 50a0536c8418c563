/*
 * Runs one chat thread about a listing, a loan or the Wheely assistant, sending and receiving
 * messages over a Pusher presence channel. onCreate reads the intent, connects Pusher, may load
 * the listing, and loads the user's channels. Once the channels arrive and the listing request has
 * left dispatchGroupForListing, initChannel finds or creates the channel, subscribes to it and
 * fetches its logs. Sent, received and loaded messages all pass through addChatItem, which adds a
 * date item for each new day and appends to the adapter. A floating date header follows the first
 * visible item and is hidden by a background countdown thread.
 */
package ltd.pte.houdini.driven.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ChatMessagesRVAdapter;
import ltd.pte.houdini.driven.custom.DispatchGroup;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ChatChannelsHandler;
import ltd.pte.houdini.driven.handlers.ChatLogsHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.CustomHttpAuthorizer;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.event.PusherClientEvent;
import ltd.pte.houdini.driven.models.pojo.Channel;
import ltd.pte.houdini.driven.models.pojo.ChatLog;
import ltd.pte.houdini.driven.models.pojo.InitChatChannelBody;
import ltd.pte.houdini.driven.models.responses.ChatChannelResponse;
import ltd.pte.houdini.driven.models.responses.ChatChannelsResponse;
import ltd.pte.houdini.driven.models.responses.ChatLogResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.view.ChatLogListItem;
import ltd.pte.houdini.driven.models.view.ListingItem;

import org.apache.commons.lang.StringEscapeUtils;

public class ChatActivity extends DrivenActivity {

    /**
     * Default title, used before the other party is known and for chats whose listing user is
     * WHEELY_USER_ID; getOtherChatUserName also returns it for an unknown channel id.
     */
    private static String WHEELY_CHAT_USERNAME = "Ask Me Anything!";
    /**
     * Countdown in milliseconds. The timer thread subtracts 1000 per one-second tick, so with no
     * finger on the list the header hides after two ticks.
     */
    private static int TIMER_THRESHOLD = 2000;

    /**
     * Created and connected once in initPusher, and disconnected in onDestroy; stays null when
     * onCreate returns early.
     */
    private Pusher pusher;
    /**
     * Channel from the latest successful subscribeToChannel; null until then. The send button
     * triggers on it, and onResume treats non-null as "subscribed before", so it reloads the logs.
     */
    private PresenceChannel channel;
    /**
     * The current hide-header countdown; startHideHeaderTimer interrupts and replaces it, and
     * onPause interrupts it.
     */
    private Thread timerThread;
    private MaterialDialog loadingDialg;

    private EditText textMessage_et;
    private RecyclerView chatRV;
    private ChatMessagesRVAdapter rvAdapter;
    private View topDateHeader_layout;
    private TextView topDateHeader_tv;
    /**
     * Overwritten by getOtherChatUserName and shown as the action bar title.
     */
    private String otherChatUserName = WHEELY_CHAT_USERNAME;
    /**
     * First visible item when the header text was last set; its id is compared so the header is
     * not refreshed for the same item.
     */
    private ChatLogListItem firstItemInRV;
    /**
     * -1 means no position has been handled yet, which is also the value the layout manager
     * reports for an empty list.
     */
    private int currentVisiblePosition = -1;
    /**
     * volatile because the UI thread writes these and the timer thread reads them.
     */
    private volatile int hideTimer = 0;
    private volatile boolean fingerOnRV = false;
    /**
     * Makes the deferred initChannel call one-shot, so a repeated notify callback cannot set up a
     * second channel.
     */
    private boolean hasInitChannel = false;

    // listing info
    private LinearLayout listingHeader;
    private ImageView listingImg;
    private TextView listingTitle;
    private TextView listingSummary;
    private TextView listingSellingPrice;
    /**
     * Set only by a successful loadListing; initChannel needs it to refuse a chat on the user's
     * own listing.
     */
    private ListingItem chatChannelListing;

    // dispatch group
    private DispatchGroup dispatchGroupForListing;

    // intent data
    private long listingId;
    /**
     * 0 means no channel was given; initChannel then finds or creates one from listingId.
     */
    private long chatChannelId;
    /**
     * Pusher channel name; null until known. onPause and onResume act only when it is set.
     */
    private String chatChannelName;

    // chat data
    private HashMap<Long, Channel> chatChannelsHash;

    // items hash
    private HashMap<String, ArrayList<ChatLogListItem>> chatItemsHash;

    /**
     * Setup order matters: the login and self-chat checks return before any state is made, and the
     * hashes and dispatch group must exist before loadListing enters the group and
     * loadChatChannels registers notify on it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        // set toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);

        // intent data
        Intent intent = getIntent();
        // 0 is the "absent" value for both ids; the name stays null when no extra is given.
        listingId = intent.getLongExtra("intent_listing_id", 0);
        chatChannelName = intent.getStringExtra("intent_chat_channel_name");
        chatChannelId = intent.getLongExtra("intent_chat_channel_id", 0);

        // check for login
        if (!MApplication.isLoggedIn()) {
            Toast.makeText(MApplication.getAppContext(), "You need to be logged in to access this feature", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (listingId == Constants.WHEELY_LISTING_ID &&
                String.valueOf(Constants.WHEELY_USER_ID).equalsIgnoreCase(MApplication.getLoginUserId()) &&
                chatChannelId == 0) {
            // Reached only for Wheely's listing with no channel id while the logged-in user id is
            // WHEELY_USER_ID, which would be a chat with oneself.
            Toast.makeText(MApplication.getAppContext(), "Wheely is unable to start chat with self", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // initialize hashes
        chatItemsHash = new HashMap<>();
        chatChannelsHash = new HashMap<>();

        dispatchGroupForListing = new DispatchGroup();

        // init pusher
        initPusher();

        // load listing
        if (listingId != 0 && listingId != Constants.WHEELY_LISTING_ID) { loadListing(); }

        // load chat channels
        loadChatChannels();

        // get category name
        final String category_name = intent.getStringExtra("intent_category_name");
        // Temporary title; loadChatChannels replaces it with otherChatUserName once the channels
        // load.
        if (category_name != null) { getSupportActionBar().setTitle(category_name); }


        // declare/instantiate widgets
        loadingDialg = Utility.buildLoadingDialog(ChatActivity.this);
        listingHeader = (LinearLayout) findViewById(R.id.activity_chat_listing_ll);
        // Wheely chats show no listing card.
        if (listingId == Constants.WHEELY_LISTING_ID) { listingHeader.setVisibility(View.GONE); }
        listingImg = (ImageView) findViewById(R.id.activity_chat_listing_iv);
        listingTitle = (TextView) findViewById(R.id.activity_chat_listing_title_tv);
        listingSummary = (TextView) findViewById(R.id.activity_chat_listing_summary_tv);
        listingSellingPrice = (TextView) findViewById(R.id.activity_chat_listing_selling_price_tv);
        topDateHeader_layout = findViewById(R.id.activity_chat_date_header_layout);
        topDateHeader_tv = (TextView) topDateHeader_layout.findViewById(R.id.chat_date_header_tv);
        textMessage_et = (EditText) findViewById(R.id.activity_chat_message_et);
        ImageView send_iv = (ImageView) findViewById(R.id.activity_chat_send_btn);
        chatRV = (RecyclerView) findViewById(R.id.activity_chat_message_container_rv);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        chatRV.setLayoutManager(mLayoutManager);

        // set on click listeners
        listingHeader.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 Intent intent = new Intent(getApplicationContext(), ListingDetailsActivity.class);
                                                 intent.putExtra("intent_listing_id", listingId);
                                                 startActivity(intent);
                                                 // The chat closes once the listing details open.
                                                 finish();
                                             }
                                         }
        );

        // Starts empty. getChatLogHandler swaps in a new adapter on each successful load, so code
        // must read the rvAdapter field at use time rather than keep a reference.
        ArrayList<ChatLogListItem> chatMessagesTestArr = new ArrayList<>();
        rvAdapter = new ChatMessagesRVAdapter(this, chatMessagesTestArr);
        chatRV.setAdapter(rvAdapter);

        textMessage_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving focus to the input scrolls the list to its newest item.
                scrollDown();
            }
        });
        send_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = textMessage_et.getText().toString();
                // escapeJava turns quotes, backslashes and control characters into backslash
                // escapes, so the text can sit inside the quoted JSON value below; e.g. say "hi"
                // becomes say \"hi\". Empty input stays empty and is dropped.
                message = StringEscapeUtils.escapeJava(message);
                if (TextUtils.isEmpty(message)) { return; }

                // One instant serves the UTC date in the JSON, the local item and its day group.
                Calendar today = Calendar.getInstance();

                // Random per send and put only in the JSON.
                String uuid = "android-" + UUID.randomUUID().toString();

                // Builds e.g. {"content" :"hi", "senderId" : "42", "date" : "<UTC time>", "type" :
                // "message", "tempId": "android-…"}. The date uses the same pattern and zone that
                // onEvent uses to parse createdAt.
                String messageJson = "{" +
                        "\"content\" :" + "\"" + message + "\", " +
                        "\"senderId\" : " + "\"" + MApplication.getLoginUserId().toString() + "\", " +
                        "\"date\" : " + "\"" + Utility.parseDate(today.getTime(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC")) + "\", " +
                        "\"type\" : \"message\", " +
                        "\"tempId\": \"" + uuid + "\"" +
                        "}";

                try {
                    // "client-messaging" is the event name bound in subscribeToChannel. If no
                    // channel is subscribed yet, channel is null and the NullPointerException is
                    // caught below. Either exception skips adding the item and clearing the text,
                    // so the user can retry.
                    channel.trigger("client-messaging", messageJson);

                    ChatLogListItem new_message = new ChatLogListItem();
                    // Random dash-free id. The scroll listener tells items apart by id, so each
                    // item needs its own.
                    new_message.setId(UUID.randomUUID().toString().replace("-", ""));
                    new_message.setContent(message);
                    new_message.setDate(today.getTime());
                    new_message.setTime(Utility.parseDate(today.getTime(), "hh:mm aa"));
                    // 1 marks messages sent from this device, beside 0 for date items and 2 for
                    // the Wheely greeting.
                    new_message.setType(1);

                    // Added here because Pusher does not deliver a client event back to its
                    // sender. The input field is cleared once the message is added.
                    addChatItem(new_message, today);
                    textMessage_et.setText("");
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                    Toast.makeText(MApplication.getAppContext(), "There is an error with the connection. Please check your WiFi or data settings.", Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.getMessage());
                    Toast.makeText(MApplication.getAppContext(), "There is an error with the connection. Please check your WiFi or data settings.", Toast.LENGTH_LONG).show();
                }
            }
        });

        chatRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                int visiblePosition = layoutManager.findFirstVisibleItemPosition();

                // Any scroll refills the countdown, so the header stays while the list moves.
                hideTimer = TIMER_THRESHOLD;

                // Only a new first position does work; -1 comes from an empty list.
                if (visiblePosition != currentVisiblePosition && visiblePosition != -1) {
                    ChatLogListItem item = rvAdapter.getItem(visiblePosition);
                    // The same item at a new position, e.g. after an insertion, leaves the header
                    // as it is.
                    if (!(firstItemInRV != null && item.getId().equals(firstItemInRV.getId()))) {
                        // Acts only if the header is invisible; otherwise only the text below
                        // changes.
                        showDateHeader();

                        firstItemInRV = item;

                        // update date header
                        if (firstItemInRV.getType() == 0) {
                            topDateHeader_tv.setText(firstItemInRV.getContent());
                        } else { topDateHeader_tv.setText(Utility.parseDate(firstItemInRV.getDate(), "dd MMMM, yyyy")); }

                        // update current first visible position
                        currentVisiblePosition = visiblePosition;
                    }
                }
            }
        });
        // A finger down or moving pauses the countdown, since the timer thread skips decrementing
        // while fingerOnRV is true. Lifting it refills the countdown. Returning false leaves
        // scrolling to the RecyclerView.
        chatRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    fingerOnRV = true;
                    hideTimer = TIMER_THRESHOLD;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fingerOnRV = false;
                    hideTimer = TIMER_THRESHOLD;
                }

                return false;
            }
        });
    }

    /**
     * Enters the dispatch group before the request. It leaves once the request completes, with or
     * without a listing.
     */
    private void loadListing() {
        // Entered before the request, so a notify registered while it is in flight waits for it.
        dispatchGroupForListing.enter();
        ListingHandler.getInstance().getListing(listingId, TAG, new CallbackHandler<ListingResponse>() {
            @Override
            public void onSuccess(ListingResponse response, ErrorResponse error) {
                if (response.getStatus() == 1) {
                    if (response.getListing() != null) {
                        ListingItem item = new ListingItem(response.getListing());

                        // Stored before leave so the deferred initChannel can see the listing.
                        chatChannelListing = item;

                        // Leaves as soon as the listing is known; filling the card does not delay
                        // channel setup.
                        dispatchGroupForListing.leave();

                        String imageURL = item.getImageURL();
                        if (!TextUtils.isEmpty(imageURL)) {
                            Picasso.with(ChatActivity.this)
                                    .load(imageURL.trim())
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_placeholder)
                                    .fit()
                                    .centerCrop()
                                    .into(listingImg);
                        } else { listingImg.setImageResource(R.drawable.image_placeholder); }

                        String summary = item.getListingSummary(false);
                        String title = item.getListingTitle();
                        String price = item.getListingPrice();

                        listingSummary.setText(summary);
                        listingTitle.setText(title);
                        listingSellingPrice.setText(price);
                    } else { dispatchGroupForListing.leave(); }
                } else {
                    // Status not 1 still leaves the group; initChannel then finds
                    // chatChannelListing null and closes the screen when no channel id was given.
                    Log.e(TAG, response.getMessage());
                    dispatchGroupForListing.leave();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                // Leaving on failure keeps the notify from waiting forever.
                dispatchGroupForListing.leave();
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches the user's channels into chatChannelsHash. For the given chatChannelId it takes the
     * channel name and, if no listing id came in, the listing id. It then sets the title and
     * defers initChannel until the listing request, if any, has left the dispatch group. On
     * failure only a toast shows and initChannel never runs.
     */
    private void loadChatChannels() {
        ChatChannelsHandler.getInstance().getChatChannels(TAG, new CallbackHandler<ChatChannelsResponse>() {
            @Override
            public void onSuccess(ChatChannelsResponse response, ErrorResponse error) {
                if (response.getStatus() == 1) {
                    // add channels to chatChannels
                    if (response.getChannels().length > 0) {
                        for (int i = 0; i < response.getChannels().length; i++) {
                            Channel channel = response.getChannels()[i];

                            // With only a channel id in the intent, the listing comes from the
                            // channel. loadListing enters the group here, before the notify below
                            // is registered.
                            if (channel.getId() == chatChannelId) {
                                chatChannelName = channel.getName();
                                if (listingId == 0) {
                                    listingId = channel.getListingId();

                                    // check for listing
                                    if (listingId == Constants.WHEELY_LISTING_ID) {
                                        listingHeader.setVisibility(View.GONE);
                                    } else { loadListing(); }
                                }
                            }

                            // add channel to chatChannelsHash if not available
                            if (chatChannelsHash.get(channel.getId()) == null) {
                                chatChannelsHash.put(channel.getId(), channel);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, response.getMessage());
                }

                // Runs even when the status is not 1. With id 0 the title stays the default until
                // a channel is created.
                if (chatChannelId != 0) { getOtherChatUserName(chatChannelId); }
                getSupportActionBar().setTitle(otherChatUserName);

                // initChannel waits for the listing. Its exceptions, such as having neither id,
                // are only logged.
                dispatchGroupForListing.notify(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Set before the call, so a throwing initChannel is still not retried.
                            if (hasInitChannel) { return; }
                            hasInitChannel = true;

                            initChannel();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse error) {
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Channel authorization sends the user's JWT as a bearer Authorization header through
     * CustomHttpAuthorizer. System properties can override the auth URL and, when
     * driven.pusher.host is set, point at a host on driven.pusher.port (default 80) without
     * encryption.
     */
    private void initPusher() {
        HashMap<String, String> headers = new HashMap<String, String>();
        String authorization = Utility.generateBearerAuth(MApplication.getLoginUserJWT());
        headers.put("Authorization", authorization);

        PusherOptions options = new PusherOptions();
        CustomHttpAuthorizer authorizer = new CustomHttpAuthorizer(System.getProperty("driven.chat.auth.url", "https://chat.example/api/chat/authenticateChannel"));
        authorizer.setHeaders(headers);
        options.setCluster("ap1");
        if (System.getProperty("driven.pusher.host") != null) {
            options.setHost(System.getProperty("driven.pusher.host")).setWsPort(Integer.getInteger("driven.pusher.port", 80)).setEncrypted(false);
        }
        options.setAuthorizer(authorizer);

        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
        // Connects at once; channels are subscribed later by subscribeToChannel.
        pusher.connect();
    }
    /**
     * With a channel id, it fetches the logs and subscribes. Without one it needs listingId,
     * refuses the user's own listing (Wheely's is exempt), and reuses a channel from
     * chatChannelsHash with this listing and the current user as its user. If none matches, it
     * asks the server to create one. The login user id must be numeric, or parseInt throws to the
     * caller's catch.
     */
    private void initChannel() throws Exception {
        if (chatChannelId == 0) {
            // check if listingId is available else throw error
            if (listingId == 0) { throw new Exception("Either listingId or chatChannel must be available to initialize chat"); }

            // check if channel exists for chat
            boolean channelFound = false;

            // skip the listing check for Wheely's chat
            if (listingId != Constants.WHEELY_LISTING_ID) {
                // check if the listing belongs to the current user
                if (chatChannelListing != null) {
                    if (String.valueOf(chatChannelListing.getListingOwner()).equals(MApplication.getLoginUserId())) {
                        Toast.makeText(MApplication.getAppContext(), "Unable to start chat with self", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } else {
                    // No listing loaded, so ownership cannot be checked and the screen closes.
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            for (HashMap.Entry<Long, Channel> entry : chatChannelsHash.entrySet()) {
                Channel channel = entry.getValue();
                // The first match ends the search, so only one channel is subscribed.
                if (channel.getListingId() == listingId && channel.getUserId() == Integer.parseInt(MApplication.getLoginUserId())) {
                    channelFound = true;

                    chatChannelName = channel.getName();
                    chatChannelId = channel.getId();

                    subscribeToChannel();
                    getChatLogs();

                    break;
                }
            }

            if (!channelFound) {
                final InitChatChannelBody body = new InitChatChannelBody();
                body.setListingId(Long.toString(listingId));

                // The new channel goes into the hash so getOtherChatUserName can find it for the
                // title. A status other than 1 is only logged, leaving the chat without a channel.
                ChatChannelsHandler.getInstance().initListingChatChannel(body, TAG, new CallbackHandler<ChatChannelResponse>() {
                    @Override
                    public void onSuccess(ChatChannelResponse response, ErrorResponse error) {
                        if (response.getStatus() == 1) {
                            chatChannelName = response.getChannel().getName();
                            chatChannelId = response.getChannel().getId();

                            chatChannelsHash.put(chatChannelId, response.getChannel());
                            subscribeToChannel();
                            getChatLogs();

                            getOtherChatUserName(chatChannelId);
                            getSupportActionBar().setTitle(otherChatUserName);
                        } else { Log.e(TAG, response.getMessage()); }
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {
                        Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            getChatLogs();
            subscribeToChannel();
        }
    }
    /**
     * Subscribes to the presence channel named chatChannelName with a listener that only logs
     * membership. It then binds "client-messaging" events, which are the messages the other party
     * sends. Any exception, such as a failed subscription, is logged and leaves channel unchanged.
     */
    private void subscribeToChannel() {
        try {
            channel = pusher.subscribePresence(chatChannelName, new PresenceChannelEventListener() {
                @Override
                public void onAuthenticationFailure(String message, Exception e) {
                    Log.e(TAG, String.format("Authentication failure due to [%s], exception was [%s]", message, e));
                }

                @Override
                public void onUsersInformationReceived(String channel, Set<User> users) {
                    for (User user : users) {
                        // Each member already present is logged through the same path as a joining
                        // one.
                        userSubscribed(channel, user);
                    }
                }

                @Override
                public void onEvent(String channel, String event, String data) {
                }

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    System.out.println(channelName);
                }

                @Override
                public void userSubscribed(String channelName, User user) {
                    Log.i(TAG, String.format("A new user joined channel [%s]: %s, %s", new Object[]{channelName, user.getId(), user.getInfo()}));
                }

                @Override
                public void userUnsubscribed(String channelName, User user) {
                    Log.i(TAG, String.format("A user left channel [%s]: %s %s", new Object[]{channelName, user.getId(), user.getInfo()}));
                }
            });

            channel.bind("client-messaging", new PresenceChannelEventListener() {
                @Override
                public void onAuthenticationFailure(String s, Exception e) {
                    Log.e(TAG, String.format("Authentication failure due to [%s], exception was [%s]", s, e));
                }

                @Override
                public void onUsersInformationReceived(String s, Set<User> users) {
                    for (User user : users) {
                        userSubscribed(s, user);
                    }
                }

                @Override
                public void onEvent(String s, String s1, String data) {
                    // Gson maps the event JSON onto PusherClientEvent, and the item is built from
                    // it.
                    final Gson gson = new Gson();
                    PusherClientEvent clientEvent = gson.fromJson(data, PusherClientEvent.class);

                    final ChatLogListItem msg = new ChatLogListItem(clientEvent);

                    try {
                        final Calendar cal = Calendar.getInstance();
                        // createdAt is read as UTC, the zone the sender formats in, then grouped
                        // by day in addChatItem. A parse failure drops the message after logging.
                        cal.setTime(Utility.parseDateString(clientEvent.getCreatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC")));

                        // The adapter and views must be changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addChatItem(msg, cal);
                            }
                        });
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onSubscriptionSucceeded(String s) {
                    Log.i(TAG, s);
                }

                @Override
                public void userSubscribed(String channelName, User user) {
                    Log.i(TAG, String.format("A new user joined channel [%s]: %s, %s", new Object[]{channelName, user.getId(), user.getInfo()}));
                }

                @Override
                public void userUnsubscribed(String channelName, User user) {
                    Log.i(TAG, String.format("A user left channel [%s]: %s %s", new Object[]{channelName, user.getId(), user.getInfo()}));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Messages sent while paused are not received here, so onResume reloads the logs and
        // subscribes again.
        if (chatChannelName != null) { pusher.unsubscribe(chatChannelName); }

        // Interrupting wakes the sleeping thread with an exception that its own catch handles, so
        // hideDateHeader is not posted. onResume restarts the countdown if the header is still
        // visible.
        if (timerThread != null && timerThread.isAlive()) {
            try {
                timerThread.interrupt();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    @Override
    protected void onResume 	()
    {
        super.onResume();

        try {
            if (chatChannelName != null) {
                // A channel held before means a pause, so the logs are loaded again.
                if (channel != null) { getChatLogs(); }
                subscribeToChannel();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Resumes the countdown that onPause stopped.
        if (topDateHeader_layout.getVisibility() == View.VISIBLE) {
            hideTimer = TIMER_THRESHOLD;
            startHideHeaderTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // pusher is null when onCreate finished early.
        if (pusher != null) { pusher.disconnect(); }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only from INVISIBLE, the state hideDateHeader leaves; VISIBLE or GONE do nothing.
     * Callers set hideTimer first, because a countdown of 0 or less hides the header again at
     * once.
     */
    public void showDateHeader() {
        if (topDateHeader_layout.getVisibility() == View.INVISIBLE) {
            topDateHeader_layout.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_down);
            topDateHeader_layout.startAnimation(animation);

            // Both callbacks keep the view VISIBLE while and after it slides in.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    topDateHeader_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topDateHeader_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // Interrupts any earlier countdown, so only one thread hides the header.
            startHideHeaderTimer();
        }
    }
    public void hideDateHeader() {
        if (topDateHeader_layout.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_up);
            topDateHeader_layout.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE, so showDateHeader's check can bring it back.
                    topDateHeader_layout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Every added item, date items included, refreshes the whole list and scrolls to the bottom.
     */
    public void displayMessage(ChatLogListItem message) {
        rvAdapter.add(message);
        rvAdapter.notifyDataSetChanged();

        scrollDown();
    }
    private void scrollDown() {
        chatRV.scrollToPosition(rvAdapter.getItemCount() - 1);
    }

    private void getChatLogs() {
        if (chatChannelId != 0) {
            // The shared getChatLogHandler does the rebuild.
            ChatLogsHandler.getInstance().getChatLogs(chatChannelId, TAG, getChatLogHandler);
        } else { Log.e(TAG, "ChatChannelId is not available to getChatLogs"); }
    }
    /**
     * Dismisses the loading dialog and keeps only logs of chatChannelId, added in server order.
     * For Wheely's listing a fixed greeting item goes first.
     */
    private final CallbackHandler<ChatLogResponse> getChatLogHandler = new CallbackHandler<ChatLogResponse>() {
        // Status 1 rebuilds the list from scratch; other statuses keep the old list and show an
        // error.
        @Override
        public void onSuccess(ChatLogResponse response, ErrorResponse error) {
            if (loadingDialg != null && loadingDialg.isShowing()) { loadingDialg.dismiss(); }
            if (response.getStatus() == 1) {
                // The logs replace what is shown, so a reload after a pause adds each message once.
                chatItemsHash.clear();
                rvAdapter = new ChatMessagesRVAdapter(ChatActivity.this, new ArrayList<ChatLogListItem>());
                chatRV.setAdapter(rvAdapter);
                Calendar today = Calendar.getInstance();

                // check if wheely's chat
                if (listingId == Constants.WHEELY_LISTING_ID) {
                    Date date = new Date();
                    for (ChatLog chatLog : response.getChatLogs()) {
                        if (chatLog.getChatChannelId() == chatChannelId) {
                            ChatLogListItem item = new ChatLogListItem(chatLog);
                            date = item.getDate();
                            break;
                        }
                    }

                    today.setTime(date);

                    ChatLogListItem item = new ChatLogListItem();
                    item.setContent("Hello! I'm Wheely. Feel free to ask me any questions regarding this app or cars in general, and I will answer you the best that i can!");
                    item.setUserId((long) Constants.WHEELY_USER_ID);
                    item.setType(2);
                    item.setDate(date);
                    item.setTime(Utility.parseDate(date, "hh:mm aa"));
                    item.setId("0");

                    addChatItem(item, today);
                }

                ChatLog[] chatLogs = response.getChatLogs();

                // Logs from other channels are skipped. The one Calendar is reset per item, which
                // works because addChatItem reads it at once and keeps no reference.
                for (ChatLog chatLog : chatLogs) {
                    if (chatLog.getChatChannelId() == chatChannelId) {
                        ChatLogListItem item = new ChatLogListItem(chatLog);

                        today.setTime(item.getDate());
                        addChatItem(item, today);
                    }
                }
            } else {
                Log.e(TAG, response.getMessage());
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(ErrorResponse error) {
            if (loadingDialg != null && loadingDialg.isShowing()) { loadingDialg.dismiss(); }
            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stores and returns the other party's display name. For an unknown id it returns the default
     * and leaves the field alone; for a channel type other than listing or loan, the field is
     * returned unchanged.
     */
    private String getOtherChatUserName(long chatChannelId) {
        Channel channel = chatChannelsHash.get(chatChannelId);
        if (channel != null) {
            if (channel.getChnType().equalsIgnoreCase("listing")) {
                // If the current user owns the listing, the other party's name is shown. Otherwise
                // Wheely's user id gets the default name and anyone else gets the listing owner's
                // name.
                otherChatUserName = String.valueOf(channel.getListingUserId()).equals(MApplication.getLoginUserId()) ? channel.getUserName() : (channel.getListingUserId() == Constants.WHEELY_USER_ID) ? WHEELY_CHAT_USERNAME : channel.getListingUserName();
            } else if (channel.getChnType().equalsIgnoreCase("loan")) {
                // True when the channel's lender id equals the current user id; then the channel
                // user's name is shown.
                boolean isPersonGettingLoan = (String.valueOf(channel.getLenderId()).equals(MApplication.getLoginUserId()));
                // Missing parts become empty strings, e.g. name "Ann" with no company gives "Ann
                // from ".
                String nameAndCompanyName = (channel.getLenderUserName() == null ? "" : channel.getLenderUserName()) + " from " + (channel.getLenderCompanyName() == null ? "" : channel.getLenderCompanyName());

                otherChatUserName = isPersonGettingLoan ? channel.getUserName() : (channel.getListingUserId() == Constants.WHEELY_USER_ID) ? WHEELY_CHAT_USERNAME : nameAndCompanyName;
            }

            return otherChatUserName;
        }

        return WHEELY_CHAT_USERNAME;
    }

    /**
     * Groups items by the local day key "yyyy-MM-dd", and the first item of a day is preceded by a
     * new type 0 date item. Items are appended in call order, so a day seen again later joins its
     * old group in the map but shows at the end of the list. The input field is left untouched.
     */
    private void addChatItem(ChatLogListItem item, Calendar date) {
        // Day key, e.g. "2024-03-05"; messages from the same day share one date item.
        String dateString = Utility.parseDate(date.getTime(), "yyyy-MM-dd");

        // Guards the map and list changes, which happen alongside the adapter updates made through
        // displayMessage.
        synchronized (chatItemsHash) {
            ArrayList<ChatLogListItem> arr = chatItemsHash.get(dateString);
            if (arr == null) {
                arr = new ArrayList<>();

                // A random id keeps it apart from real messages for the scroll listener's id
                // check.
                ChatLogListItem dateItem = new ChatLogListItem();
                dateItem.setId(UUID.randomUUID().toString().replace("-", ""));
                dateItem.setContent(Utility.parseDate(date.getTime(), "dd MMMM, yyyy"));
                dateItem.setType(0);
                arr.add(dateItem);

                chatItemsHash.put(dateString, arr);

                displayMessage(dateItem);
            }

            arr.add(item);

            displayMessage(item);
        }
    }

    /**
     * Hides the header once hideTimer reaches 0. The thread wakes each second and takes 1000 off
     * only when no finger is on the list. E.g. from 2000 with no touch it hides after about 2 s,
     * while a held finger keeps it at 2000. A scroll that refills hideTimer extends the same run.
     */
    private void startHideHeaderTimer() {
        if (timerThread != null) {
            try {
                timerThread.interrupt();
            } catch (Exception e) { e.printStackTrace(); }
        }

        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (hideTimer > 0) {
                        Thread.sleep(1000);

                        if (!fingerOnRV) { hideTimer -= 1000; }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDateHeader();
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
        // An interrupt during sleep ends the thread via its catch without hiding.
        timerThread.start();
    }

    /**
     * The home button also comes here. It returns RESULT_OK with "Notif Status" = "Done" to the
     * caller and finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("Notif Status", "Done");
        setResult(RESULT_OK, data);
        this.finish();
    }
}
