/*
 * Exercises FenravioApi against the test server: pack listing with a cached fallback, popular,
 * channel and emotion feeds filtered by Kind, recent stickers, the user's pack list and text
 * recommendations. Each call gets a Result callback and then blocks in result(), which idles the
 * main looper until success or failure and rethrows a failure. Expected ids and names are the
 * server's fixture data.
 */
package com.fenravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenravioApiTest extends SdkTestBase {

    /**
     * Keeps list order, so the assertions that use it check order as well as membership.
     */
    static List<Integer> ids(List<Sticker> stickers) {
        List<Integer> ids = new ArrayList<>();
        for (Sticker s : stickers) {
            ids.add(s.id);
        }
        return ids;
    }

    static List<String> names(UserStickerPacks packs) {
        List<String> names = new ArrayList<>();
        for (UserPack p : packs.userPacks) {
            names.add(p.pack.name);
        }
        return names;
    }

    @Test
    public void packsComeFromTheServerThenFromTheCache() throws Exception {
        Result<List<Pack>> live = new Result<>();
        FenravioApi.get().getPacks(live);
        assertEquals("Cats", result(live).get(0).name);
        assertEquals(3, result(live).size());

        // After the server stops, a new getPacks still returns three packs, which can only come
        // from what the first call stored.
        server.stop();
        Result<List<Pack>> cached = new Result<>();
        FenravioApi.get().getPacks(cached);
        assertEquals(3, result(cached).size());
    }

    @Test
    public void popularChannelsAndEmotions() throws Exception {
        Result<List<Sticker>> popular = new Result<>();
        FenravioApi.get().getPopular(popular);
        assertEquals(List.of(1, 2, 4), ids(result(popular)));
        Result<List<Sticker>> popularGifs = new Result<>();
        // Kind.gif narrows popular to ids 6 and 7, where the unfiltered call gave 1, 2 and 4.
        FenravioApi.get().getPopular(popularGifs, Kind.gif);
        assertEquals(List.of(6, 7), ids(result(popularGifs)));

        Result<List<Channel>> channels = new Result<>();
        FenravioApi.get().getChannels(channels);
        assertEquals("Party", result(channels).get(0).name);
        Result<List<Sticker>> channel = new Result<>();
        FenravioApi.get().getChannel(channel, result(channels).get(1).id, Kind.gif);
        assertEquals(List.of(7), ids(result(channel)));
        Result<List<Sticker>> emotion = new Result<>();
        // Naming two kinds returns both GIF 7 and sticker 2, expected in that order.
        FenravioApi.get().getEmotion(emotion, "love", Kind.sticker, Kind.gif);
        assertEquals(List.of(7, 2), ids(result(emotion)));
    }

    @Test
    public void aUsedStickerGoesFirstInRecents() throws Exception {
        Result<List<Sticker>> before = new Result<>();
        FenravioApi.get().getRecent(before);
        assertEquals(List.of(), ids(result(before)));
        Result<List<Sticker>> stickers = new Result<>();
        FenravioApi.get().getPopular(stickers);

        Result<List<Sticker>> added = new Result<>();
        // Popular index 2 is sticker 4. The callback gets the updated recents, and a later
        // getRecent shows the same list, so the change outlives the call.
        FenravioApi.get().addStickerToRecent(result(stickers).get(2), added);
        assertEquals(List.of(4), ids(result(added)));
        Result<List<Sticker>> after = new Result<>();
        FenravioApi.get().getRecent(after);
        assertEquals(List.of(4), ids(result(after)));
    }

    @Test
    public void userPacksAreAddedFirstAndRemoved() throws Exception {
        Result<UserStickerPacks> packs = new Result<>();
        FenravioApi.get().getUserPacks(packs);
        assertEquals(List.of("Cats", "Dogs"), names(result(packs)));
        Result<List<Pack>> all = new Result<>();
        FenravioApi.get().getPacks(all);

        Result<UserStickerPacks> added = new Result<>();
        // Pack index 2, Food, is added with origin "gallery_home" and goes to the front. Deleting
        // index 1 of the new list then removes Cats.
        FenravioApi.get().addPackForUser(result(all).get(2), "gallery_home", added);
        assertEquals(List.of("Food", "Cats", "Dogs"), names(result(added)));
        Result<UserStickerPacks> removed = new Result<>();
        FenravioApi.get().deleteUserPack(result(added).userPacks.get(1), removed);
        assertEquals(List.of("Food", "Dogs"), names(result(removed)));

        // Refetching confirms the server kept the change. The events carry pack ids 3 and 1, and
        // the delete, which was given no origin, reports "unknown".
        Result<UserStickerPacks> onServer = new Result<>();
        FenravioApi.get().getUserPacks(onServer);
        assertEquals(List.of("Food", "Dogs"), names(result(onServer)));
        assertEquals(3, event("pack_add").get("pack_id").getAsInt());
        assertEquals("gallery_home", event("pack_add").get("origin").getAsString());
        assertEquals(1, event("pack_remove").get("pack_id").getAsInt());
        assertEquals("unknown", event("pack_remove").get("origin").getAsString());
    }

    @Test
    public void recommendationsMatchTheWordsOfTheText() throws Exception {
        Result<Recommendations> recommendations = new Result<>();
        FenravioApi.get().getRecommendations("Hello, cat!", recommendations);
        assertEquals(List.of(1, 2, 3), ids(result(recommendations).stickers));
        assertNotNull(result(recommendations).requestId);

        EditText field = new EditText(context);
        List<Object> heard = new ArrayList<>();
        // The listener receives the EditText, the text and the recommendations, and records four
        // values, so one await covers the whole callback. Its requestId must differ from the
        // earlier request's.
        FenravioApi.get().stickerRecommendation(field, "I love you", (view, text, r) -> {
            heard.add(view);
            heard.add(text);
            heard.add(ids(r.stickers));
            heard.add(r.requestId);
        }, Kind.gif);
        await(() -> heard.size() == 4);
        assertEquals(List.of(field, "I love you", List.of(7)), heard.subList(0, 3));
        assertFalse(heard.get(3).equals(result(recommendations).requestId));
    }
}
