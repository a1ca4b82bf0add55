/*
 * Tests the Fenravio entry point: init analytics and session counting, Builder URL rules,
 * insertion and pack-view tracking, the FenravioLog delegate and pretty printer, and
 * InsertionOrigin string helpers. SdkTestBase has already called init once before each test, so
 * the init test observes a second init.
 */
package com.fenravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FenravioTest extends SdkTestBase {

    @Test
    public void initTracksAtMostOnceAnHourAndCountsSessions() throws Exception {
        // Waits for the event from the setup's init, so it is on the server before init runs
        // again.
        event("initialization");
        Fenravio.init(new Fenravio.Builder(context, "test-key", "user-1", "secret"));
        // The sleep leaves time for a second initialization event to arrive; the count staying at
        // 1 shows the repeated init sent none.
        Thread.sleep(300);
        assertEquals(1, events("initialization").size());
        JsonObject init = event("initialization");
        assertEquals("user-1", init.get("user").getAsString());
        assertEquals("test-key", init.get("domain").getAsString());
        assertEquals("platform", init.get("project").getAsString());
        // Two sessions are counted: one from the setup's init and one from this test's init.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getLong(Fenravio.KEY_SESSION_COUNT, 0));
    }

    @Test
    public void builderRules() {
        // A non-http scheme is rejected in the setter itself. An http URL with a trailing slash is
        // stored without the slash.
        assertThrows(InvalidParameterException.class,
                () -> new Fenravio.Builder(context, "k", "u", "s").setAssetsBaseUrl("ftp://assets.example"));
        Fenravio.init(new Fenravio.Builder(context, "k", "u", "s").setAssetsBaseUrl("http://assets.example/"));
        assertEquals("http://assets.example", Fenravio.get().getAssetsBaseUrl());

        // Clearing the private sInstance field returns Fenravio to its uninitialized state, where
        // get() throws IllegalStateException.
        ReflectionHelpers.setStaticField(Fenravio.class, "sInstance", null);
        assertThrows(IllegalStateException.class, Fenravio::get);
    }

    @Test
    public void insertionsAndPackViewsReachTheServer() throws Exception {
        Result<List<Sticker>> popular = new Result<>();
        FenravioApi.get().getPopular(popular);
        Sticker sticker = result(popular).get(0);

        // At StickerSize.LARGE the reported item_image_url ends in /560.png. Entries from the
        // extra map land in properties beside item_kind.
        Fenravio.get().trackInsertionForSticker(sticker, StickerSize.LARGE, "sticker_pack_1", Map.of("app_bundle_id_suffix", ".kbd"));
        Fenravio.get().trackPackView(2, "gallery_details");

        JsonObject insertion = event("insertion");
        assertEquals(sticker.id, insertion.get("sticker_id").getAsInt());
        assertEquals("sticker_pack_1", insertion.get("origin").getAsString());
        JsonObject properties = insertion.getAsJsonObject("properties");
        assertEquals(".kbd", properties.get("app_bundle_id_suffix").getAsString());
        assertEquals("sticker", properties.get("item_kind").getAsString());
        assertEquals("https://ssl.stickers.example/stickers/" + sticker.id + "/560.png", properties.get("item_image_url").getAsString());
        assertEquals(2, event("pack_view").get("pack_id").getAsInt());
        assertEquals("gallery_details", event("pack_view").get("origin").getAsString());
    }

    @Test
    public void logDelegateAndPrettyPrint() {
        List<String> seen = new ArrayList<>();
        // The delegate gets each call as priority, tag and message, and the tag here is
        // FenravioSDK.
        FenravioLog.registerDelegate((priority, tag, msg) -> seen.add(priority + " " + tag + " " + msg));
        FenravioLog.w("careful");
        FenravioLog.registerDelegate(null);
        assertEquals(List.of(Log.WARN + " FenravioSDK careful"), seen);

        // Primitive arrays nested in an Object array are expanded. A Bundle prints its entries, or
        // "Empty bundle" when it holds none.
        assertEquals("[[1, 2], a, [true]]", FenravioLog.prettyPrint(new Object[]{new int[]{1, 2}, "a", new boolean[]{true}}));
        Bundle bundle = new Bundle();
        bundle.putIntArray("ids", new int[]{3});
        assertEquals("Bundle[ids=[3]]", FenravioLog.prettyPrint(bundle));
        assertEquals("Empty bundle", FenravioLog.prettyPrint(new Bundle()));
    }

    @Test
    public void insertionOrigins() {
        // forPack and getPackId round-trip, while a non-numeric suffix gives null. getContainerId
        // splits "sticker_pack_12" into container "sticker_pack" and "recommend_abc" into id
        // "abc".
        assertEquals(Integer.valueOf(12), InsertionOrigin.getPackId(InsertionOrigin.forPack(12)));
        assertNull(InsertionOrigin.getPackId("sticker_pack_abc"));
        assertEquals(Integer.valueOf(4), InsertionOrigin.getChannelId(InsertionOrigin.forChannel(4)));
        assertEquals("love", InsertionOrigin.getMoodName(InsertionOrigin.forMood("love")));
        assertEquals("sticker_pack", InsertionOrigin.getContainerId("sticker_pack_12").container);
        assertEquals("abc", InsertionOrigin.getContainerId("recommend_abc").id);
        // "suggestions" is valid with no id, and a recommendation origin is valid too, but
        // "nowhere" is not.
        assertTrue(InsertionOrigin.valid("suggestions"));
        assertTrue(InsertionOrigin.valid(InsertionOrigin.forRecommendation("r1")));
        assertEquals(false, InsertionOrigin.valid("nowhere"));
    }
}
