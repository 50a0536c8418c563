// Stand-in for the Pusher channel server, which cannot be had here: a WebSocket server on
// 127.0.0.1 (port of the driven.pusher.port setting) with the parts of the Pusher protocol that the
// app's client uses: connection_established with a socket id, pusher:subscribe to a presence
// channel with the auth that the REST stand-in's api/chat/authenticateChannel signed, member
// data, ping, and client events relayed to the other members and kept as the channel's chat log.
package ltd.pte.houdini.driven.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PusherStandIn extends WebSocketServer {
    static final String KEY = "YOUR_PUSHER_APP_KEY";
    private static final String SECRET = "stand-in-secret";
    private static PusherStandIn running;

    private final State state;
    private final AtomicLong sockets = new AtomicLong();
    private final Map<WebSocket, String> socketIds = new HashMap<>();
    // channel -> (socket -> member id)
    private final Map<String, Map<WebSocket, JsonObject>> members = new HashMap<>();

    public static synchronized void start(RestStandIn rest) {
        if (running == null) {
            running = new PusherStandIn(Integer.getInteger("driven.pusher.port", 18081), rest.state);
            running.start();
        }
    }

    private PusherStandIn(int port, State state) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String event(String event, String channel, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("event", event);
        if (channel != null) {
            out.addProperty("channel", channel);
        }
        out.addProperty("data", data);
        return out.toString();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String id = sockets.incrementAndGet() + "." + System.nanoTime() % 1000000;
        synchronized (this) {
            socketIds.put(socket, id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", id);
        data.addProperty("activity_timeout", 120);
        socket.send(event("pusher:connection_established", null, data.toString()));
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        socketIds.remove(socket);
        for (Map.Entry<String, Map<WebSocket, JsonObject>> channel : members.entrySet()) {
            JsonObject member = channel.getValue().remove(socket);
            if (member != null) {
                JsonObject gone = new JsonObject();
                gone.add("user_id", member.get("user_id"));
                // member_removed goes out for every closed socket, even when the same user_id
                // still has another socket in the channel. Pusher sends it only when a user's last
                // connection leaves.
                broadcast(channel.getKey(), null, event("pusher_internal:member_removed", channel.getKey(), gone.toString()));
            }
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        JsonObject in = new JsonParser().parse(message).getAsJsonObject();
        String event = in.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            socket.send(event("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe")) {
            subscribe(socket, in.get("data").isJsonObject() ? in.getAsJsonObject("data")
                    : new JsonParser().parse(in.get("data").getAsString()).getAsJsonObject());
        } else if (event.equals("pusher:unsubscribe")) {
            String channel = in.getAsJsonObject("data").get("channel").getAsString();
            if (members.containsKey(channel)) {
                // On unsubscribe the other members get nothing. Pusher sends them
                // pusher_internal:member_removed when a user leaves a presence channel.
                members.get(channel).remove(socket);
            }
        } else if (event.startsWith("client-")) {
            String channel = in.get("channel").getAsString();
            JsonObject sender = members.containsKey(channel) ? members.get(channel).get(socket) : null;
            if (sender == null) {
                socket.send(event("pusher:error", null, "{\"message\":\"Not subscribed to " + channel + "\",\"code\":null}"));
                return;
            }
            String data = in.get("data").isJsonPrimitive() ? in.get("data").getAsString() : in.get("data").toString();
            keep(channel, sender, data);
            broadcast(channel, socket, event(event, channel, data));
        }
    }

    private void subscribe(WebSocket socket, JsonObject data) {
        String channel = data.get("channel").getAsString();
        String channelData = data.has("channel_data") ? data.get("channel_data").getAsString() : "";
        String auth = data.has("auth") ? data.get("auth").getAsString() : "";
        // Every subscription here must carry an auth signed over socket id, channel and
        // channel_data. Real Pusher lets public channels subscribe without auth and signs private
        // channels over socket id and channel alone, so only presence channels subscribe here.
        String expected = KEY + ":" + sign(socketIds.get(socket) + ":" + channel + ":" + channelData);
        if (!auth.equals(expected)) {
            socket.send(event("pusher:error", null, "{\"message\":\"Invalid signature\",\"code\":4009}"));
            return;
        }
        JsonObject member = new JsonParser().parse(channelData).getAsJsonObject();
        Map<WebSocket, JsonObject> inChannel = members.computeIfAbsent(channel, k -> new LinkedHashMap<>());
        inChannel.put(socket, member);
        JsonArray ids = new JsonArray();
        JsonObject hash = new JsonObject();
        for (JsonObject m : inChannel.values()) {
            if (!hash.has(m.get("user_id").getAsString())) {
                ids.add(m.get("user_id").getAsString());
                hash.add(m.get("user_id").getAsString(), m.get("user_info"));
            }
        }
        JsonObject presence = new JsonObject();
        presence.add("ids", ids);
        presence.add("hash", hash);
        presence.addProperty("count", ids.size());
        JsonObject out = new JsonObject();
        out.add("presence", presence);
        socket.send(event("pusher_internal:subscription_succeeded", channel, out.toString()));
        // member_added goes out for every new socket, even when its user_id is already in the
        // channel. Pusher sends it only for a user's first connection.
        broadcast(channel, socket, event("pusher_internal:member_added", channel, member.toString()));
    }

    private void broadcast(String channel, WebSocket except, String message) {
        for (WebSocket other : members.get(channel).keySet()) {
            if (other != except && other.isOpen()) {
                other.send(message);
            }
        }
    }

    /** A client message becomes a log of its channel, as the REST stand-in's api/chat/logs gives. */
    private void keep(String channelName, JsonObject sender, String data) {
        synchronized (state) {
            for (JsonObject channel : state.channels) {
                if (State.str(channel, "name").equals(channelName)) {
                    JsonObject message = new JsonParser().parse(data).getAsJsonObject();
                    JsonObject log = new JsonObject();
                    log.addProperty("id", state.newId());
                    log.addProperty("data", State.str(message, "content"));
                    log.addProperty("logType", State.str(message, "type"));
                    log.addProperty("userId", sender.get("user_id").getAsLong());
                    log.addProperty("createdAt", State.str(message, "date").isEmpty() ? RestStandIn.now() : State.str(message, "date"));
                    log.addProperty("chatChannelId", channel.get("id").getAsLong());
                    state.chatLogs.add(log);
                    channel.addProperty("updatedAt", RestStandIn.now());
                }
            }
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }
}
