/*
 * Builds each analytics event as a JSON map and signs that exact text with HMAC-SHA256 under the
 * secret key. It then posts the event asynchronously to the events endpoint. The five public track
 * methods all funnel into track, which adds the user, domain, project, current locale and a
 * millisecond timestamp. sign turns the body into the lowercase hex digest sent in the X-Signature
 * header. Failed sends and refused events are only logged, so callers never learn whether an event
 * arrived.
 */
package com.fenravio.analytics;

import android.content.Context;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.internal.Environment;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's analytics events to the sticker server, each as a JSON object signed with the
 * app's secret key.
 */
public class Tracker {

    private static final String EVENTS_URL = "https://events.stickers.example/v1/events";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = Environment.httpClient().build();
    private final Gson gson = new Gson();
    private final String domain;
    private final String userId;
    private final String secretKey;
    private final String project;
    /**
     * Read when each event is built, so setLocale affects only events tracked after it.
     */
    private Locale locale = Locale.getDefault();

    public Tracker(Context context, String domain, String userId, String secretKey, String project) {
        this.domain = domain;
        this.userId = userId;
        this.secretKey = secretKey;
        this.project = project;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void trackInitialization(Map<String, Object> properties) {
        // Initialization has no item, so the null idName makes track leave out both the id and the
        // origin fields.
        track("initialization", null, 0, null, properties);
    }

    public void trackInsertion(int stickerId, String origin, Map<String, Object> properties) {
        track("insertion", "sticker_id", stickerId, origin, properties);
    }

    public void trackPackView(int packId, String origin, Map<String, Object> properties) {
        track("pack_view", "pack_id", packId, origin, properties);
    }

    public void trackPackAdd(int packId, String origin, Map<String, Object> properties) {
        track("pack_add", "pack_id", packId, origin, properties);
    }

    public void trackPackRemove(int packId, String origin, Map<String, Object> properties) {
        track("pack_remove", "pack_id", packId, origin, properties);
    }

    private void track(String name, String idName, int id, String origin, Map<String, Object> properties) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", name);
        if (idName != null) {
            event.put(idName, id);
            event.put("origin", origin);
        }
        event.put("user", userId);
        event.put("domain", domain);
        event.put("project", project);
        event.put("locale", locale.toString());
        event.put("time", System.currentTimeMillis());
        // A null properties map still yields an empty "properties" object, so the key is always
        // present in the body.
        event.put("properties", properties == null ? new HashMap<String, Object>() : properties);
        // Serialized once, and this same string is both signed and sent, so the signature matches
        // the bytes posted; serializing the HashMap again could give a different key order.
        final String body = gson.toJson(event);
        Request request = new Request.Builder()
                .url(EVENTS_URL)
                .header("X-Signature", sign(body))
                .post(RequestBody.create(JSON, body))
                .build();
        // enqueue returns at once; the callbacks below run later on OkHttp's threads, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FenravioLog.w("Can't send event " + body, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed before the status is checked because only the code is needed, and an
                // unclosed body would keep its connection from being released.
                response.close();
                if (!response.isSuccessful()) {
                    FenravioLog.w("Event refused (" + response.code() + "): " + body);
                }
            }
        });
    }

    /**
     * Example: the 32-byte HmacSHA256 digest becomes 64 hex characters, each byte through %02x, so
     * 0x0a prints as "0a" and not "a".
     */
    private String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(Charset.forName("UTF-8")))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // The failure propagates out of track on the caller's thread, so no event is sent
            // without a signature.
            throw new IllegalStateException(e);
        }
    }
}
