package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.adapters.ChatMessagesRVAdapter;
import ltd.pte.houdini.driven.fragments.MainHomeFragment;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.services.MyFirebaseMessagingService;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    private static JsonObject channel(long listingId, String userId) throws Exception {
        for (JsonObject channel : RestStandIn.startAll().<JsonObject>held("channels")) {
            if (channel.get("listingId").getAsLong() == listingId && channel.get("userId").getAsString().equals(userId)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Reads ChatActivity's private "channel" field by reflection. Returns true only once the
     * PresenceChannel exists and its subscription has succeeded. Renaming that field breaks these
     * tests at run time, not at compile time.
     */
    private static boolean subscribed(ChatActivity chat) throws Exception {
        Field field = ChatActivity.class.getDeclaredField("channel");
        field.setAccessible(true);
        PresenceChannel channel = (PresenceChannel) field.get(chat);
        return channel != null && channel.isSubscribed();
    }

    /**
     * Collects the content of each chat list item whose type is not 0, in list order.
     */
    private static List<String> messages(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.activity_chat_message_container_rv);
        ChatMessagesRVAdapter adapter = (ChatMessagesRVAdapter) list.getAdapter();
        List<String> contents = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() != 0) {
                contents.add(adapter.getItem(i).getContent());
            }
        }
        return contents;
    }

    /** The seller's client sends a message now, as the app's own client does. */
    private static void sellerSays(PresenceChannel sellerChannel, String content, String tempId) {
        // Builds the client-messaging JSON by concatenation, so content must not contain quotes or
        // backslashes. The message carries senderId "103", the current time formatted as
        // yyyy-MM-dd HH:mm:ss in UTC, and the given tempId. Triggering only works once
        // sellerChannel is subscribed.
        sellerChannel.trigger("client-messaging", "{\"content\":\"" + content + "\",\"senderId\":\"103\",\"date\":\""
                + Utility.parseDate(new java.util.Date(), "yyyy-MM-dd HH:mm:ss", java.util.TimeZone.getTimeZone("Etc/UTC")) + "\",\"type\":\"message\",\"tempId\":\"" + tempId + "\"}");
    }

    /** The listing page's Chat opens its channel (api/chat/initListingChat); the header shows the listing and leads back to it. */
    @Test
    public void startAChatAboutAListing() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        ListingDetailsActivity page = ListingTest.listing(2010);
        click(page, R.id.activity_listing_details_chat_tv);
        final ChatActivity chat = start(ChatActivity.class, next(page));
        waitUntil(() -> channel(2010, "102") != null);
        waitUntil(() -> ((TextView) chat.findViewById(R.id.activity_chat_listing_title_tv)).getText().toString().equals("Mazda 3"));
        click(chat, R.id.activity_chat_listing_ll);
        Intent listing = next(chat);
        assertEquals(ListingDetailsActivity.class.getName(), listing.getComponent().getClassName());
        // The header leads back with the listing id as a long extra.
        assertEquals(2010L, listing.getLongExtra("intent_listing_id", 0));
    }

    /** Messages travel over the Pusher stand-in both ways, are kept as the channel's logs and come back as history; an empty one is not sent. */
    @Test
    public void chat() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        // host is used instead of start so the test keeps the ActivityController and can pause and
        // resume the chat later.
        ActivityController<ChatActivity> host = host(ChatActivity.class, new Intent().putExtra("intent_listing_id", 2009L));
        final ChatActivity chat = host.get();
        waitUntil(() -> subscribed(chat));
        // The seller needs the channel's name to join the same presence channel as bob.
        String channelName = channel(2009, "102").get("name").getAsString();

        // the seller, on a second client
        HttpAuthorizer authorizer = new HttpAuthorizer(System.getProperty("driven.chat.auth.url"));
        authorizer.setHeaders(Collections.singletonMap("Authorization", Utility.generateBearerAuth(jwtOf("sales@motors.example", "dealer-pass"))));
        PusherOptions options = new PusherOptions().setHost("127.0.0.1").setWsPort(Integer.getInteger("driven.pusher.port")).setEncrypted(false).setAuthorizer(authorizer);
        Pusher seller = new Pusher("YOUR_PUSHER_APP_KEY", options);
        // Pusher delivers events on its own thread while the test thread reads the list, hence
        // CopyOnWriteArrayList.
        final List<String> heard = new CopyOnWriteArrayList<>();
        seller.connect();
        // The Listener hears only "client-messaging" events on this channel.
        final PresenceChannel sellerChannel = seller.subscribePresence(channelName, new Listener(heard), "client-messaging");
        // The finally disconnects the seller even when an assertion fails, so the socket does not
        // outlive the test.
        try {
            waitUntil(sellerChannel::isSubscribed);

            final int logsBefore = RestStandIn.startAll().held("chatLogs").size();
            // This first click, with the field still empty, must send nothing: below, exactly one
            // message is heard and exactly one log is added.
            click(chat, R.id.activity_chat_send_btn);
            ((EditText) chat.findViewById(R.id.activity_chat_message_et)).setText("Is it still available?");
            click(chat, R.id.activity_chat_send_btn);
            waitUntil(() -> heard.size() == 1);
            // The expected text includes the space before the colon exactly as the app writes it,
            // so changing the app's JSON formatting breaks this check.
            assertTrue(heard.get(0).contains("\"content\" :\"Is it still available?\""));
            assertEquals(logsBefore + 1, RestStandIn.startAll().held("chatLogs").size());

            // a draft being typed stays while a message comes in
            ((EditText) chat.findViewById(R.id.activity_chat_message_et)).setText("Can I come on");
            // The draft is typed before the seller's message comes in; the check after it shows
            // the text field was left untouched.
            sellerSays(sellerChannel, "Yes, come and see it", "android-1");
            waitUntil(() -> messages(chat).contains("Yes, come and see it"));
            assertEquals("Can I come on", ((EditText) chat.findViewById(R.id.activity_chat_message_et)).getText().toString());

            // a message sent while the chat is in the background shows, once, when it is back
            host.pause();
            sellerSays(sellerChannel, "Any time", "android-2");
            // Three logs since the count was taken: bob's message, then "Yes, come and see it",
            // then "Any time". The seller's client messages are logged too, and this wait runs
            // while the chat is paused.
            waitUntil(() -> RestStandIn.startAll().held("chatLogs").size() == logsBefore + 3);
            host.resume();
            waitUntil(() -> messages(chat).contains("Any time"));
            // The exact list proves "Any time" shows once and in order after resume, not twice.
            assertEquals(java.util.Arrays.asList("Is it still available?", "Yes, come and see it", "Any time"), messages(chat));
        } finally {
            seller.disconnect();
        }

        // reopened on its channel, as the inbox or a push does: the history
        final ChatActivity again = start(ChatActivity.class, MApplication.getNavigationIntent("chatChannel", channel(2009, "102").get("id").getAsString()));
        // Opened by channel id through getNavigationIntent, the chat loads the three logged
        // messages as history.
        waitUntil(() -> messages(again).size() == 3);
        assertEquals("Is it still available?", messages(again).get(0));
    }

    /** A push about a chat channel opens ChatActivity, subscribed to that channel. */
    @Test
    public void pushOpensTheChat() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        final ChatActivity first = start(ChatActivity.class, new Intent().putExtra("intent_listing_id", 2003L));
        waitUntil(() -> subscribed(first));
        JsonObject channel = channel(2003, "102");

        Map<String, String> data = new HashMap<>();
        data.put("refType", "chatChannel");
        data.put("refId", channel.get("id").getAsString());
        data.put("title", "New message");
        // The push goes straight to a freshly built service, as the messaging host would deliver
        // it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) MApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) is this test's single notification.
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());

        final ChatActivity chat = start(ChatActivity.class, opened);
        waitUntil(() -> subscribed(chat));
        Field field = ChatActivity.class.getDeclaredField("channel");
        field.setAccessible(true);
        // The subscribed channel's name matches the one the push's refId pointed to.
        assertEquals(channel.get("name").getAsString(), ((PresenceChannel) field.get(chat)).getName());
    }

    /** The inbox lists the channels with a last message, the Wheely one first; a row opens its chat. */
    @Test
    public void inbox() throws Exception {
        // A freshly registered account, so the inbox holds only the channels added below.
        loggedInAs("inbox@example.com", "inbox-pass", true);
        // The user id that loggedInAs stored, used as the buyer of each channel.
        long me = Long.parseLong(MApplication.getLoginUserId());
        List<JsonObject> channels = RestStandIn.startAll().held("channels");
        List<JsonObject> logs = RestStandIn.startAll().held("chatLogs");
        // Each row gives a channel id, a listing id and the listing owner's id. Channel 7003 gets
        // no log, so the inbox should show only 7001 and 7002.
        long[][] chats = {{7001, 2001, 101}, {7002, 592547513, 365721744}, {7003, 2004, 102}};
        for (long[] c : chats) {
            JsonObject channel = new JsonObject();
            channel.addProperty("id", c[0]);
            channel.addProperty("name", "presence-listing-" + c[0]);
            channel.addProperty("chnType", "listing");
            channel.addProperty("userId", me);
            channel.addProperty("listingUserId", c[2]);
            channel.addProperty("listingId", c[1]);
            channels.add(channel);
            if (c[0] != 7003) {
                JsonObject log = new JsonObject();
                // The log id is the channel id plus 1, for example 7002 for channel 7001. Logs are
                // a separate list, so this does not clash with channel ids.
                log.addProperty("id", c[0] + 1);
                log.addProperty("data", "Hello " + c[0]);
                log.addProperty("logType", "message");
                log.addProperty("userId", me);
                // All logs share one createdAt, so the order checked below cannot come from the
                // date.
                log.addProperty("createdAt", "2026-12-01 10:00:00");
                log.addProperty("chatChannelId", c[0]);
                logs.add(log);
            }
        }
        final MainActivity main = start(MainActivity.class, new Intent());
        // Home has to be in place before the drawer switches the content frame.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainHomeFragment);
        // Index 4 is the "Inbox" row, as AccountsTest.facebookLoginStoresTheSession shows; no view
        // is passed.
        main.onDrawerItemSelected(null, 4);
        final RecyclerView list = main.findViewById(R.id.fragment_main_inbox_rv);
        // Waits for two rows with no loading footer left.
        rows(list, 2);
        // Laying the list out makes its children exist for getChildAt; a height of 2000 fits both
        // rows.
        layOut(list, 2000);
        // Row 0 must be channel 7002. The "You : " prefix appears because the log's userId is the
        // logged-in user.
        assertEquals("You : Hello 7002", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_chat_log_msg_tv)).getText().toString());
        // Row 1 is channel 7001, so the started chat carries channel 7001 and listing 2001 as long
        // extras.
        list.getChildAt(1).performClick();
        // The start is read from the application's record of started activities, not from main's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7001L, opened.getLongExtra("intent_chat_channel_id", 0));
        assertEquals(2001L, opened.getLongExtra("intent_listing_id", 0));
    }

    /**
     * Records the raw data of every event bound on the seller's channel. All other callbacks,
     * including authentication failure, are ignored, so a failed subscription shows only as a
     * waitUntil timeout.
     */
    private static class Listener implements PresenceChannelEventListener {
        private final List<String> heard;

        Listener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onEvent(String channelName, String eventName, String data) {
            // Called on Pusher's thread.
            heard.add(data);
        }

        @Override
        public void onUsersInformationReceived(String channelName, Set<User> users) {
        }

        @Override
        public void userSubscribed(String channelName, User user) {
        }

        @Override
        public void userUnsubscribed(String channelName, User user) {
        }

        @Override
        public void onAuthenticationFailure(String message, Exception e) {
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
        }
    }
}
