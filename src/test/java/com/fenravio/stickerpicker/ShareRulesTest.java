/*
 * Checks how a sticker is handed to a chat app. For each share mode, the share helper makes either
 * a clipboard item or a file. The cache enforcer reports the full list first, then the cached
 * part. ChatAppsData holds per-app rules. Sharing picks an asset type per app and writes metadata
 * into a messenger thread's result. Each test fetches stickers through FenravioApi with the Result
 * and result helpers of SdkTestBase, drives the code under test, then polls with await until its
 * callbacks have answered.
 */
package com.fenravio.stickerpicker;

import static com.fenravio.library.SdkTestBase.await;
import static com.fenravio.library.SdkTestBase.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.SdkTestBase.Result;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.stickerpicker.capability.FacebookManager_;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.fenravio.stickerpicker.data.ChatAppsData.ShareMode;
import com.fenravio.stickerpicker.helper.CacheEnforcer;
import com.fenravio.stickerpicker.helper.StickerShareHelper;
import com.fenravio.util.Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest extends AppTestBase {

    /**
     * Each call makes a new request for one fixed query and returns its stickers in server order.
     * Tests index into this list (positions 0 and 4), and the cache test expects exactly five, so
     * changing the query changes what every test sees.
     */
    private List<Sticker> all() throws Exception {
        Result<Recommendations> recommended = new Result<>();
        FenravioApi.get().getRecommendations("cat dog pizza", recommended);
        return result(recommended).stickers;
    }

    /** Shares the sticker with the mode given, or the app's: the clip made, or the file handed back. */
    private Object share(Sticker sticker, String app, ShareMode mode) throws Exception {
        // Whichever callback fires first fills this list. For the copy modes that is a
        // ClipData.Item, read back from the clipboard. For a file share it is the File.
        List<Object> shared = new ArrayList<>();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        StickerShareHelper.shareSticker(sticker, null, app, new StickerShareHelper.Callback() {
            @Override
            public void onClipboardReady() {
                // Only the first item of the primary clip is read, so the helper must have set the
                // clipboard before it calls onClipboardReady.
                shared.add(clipboard.getPrimaryClip().getItemAt(0));
            }

            @Override
            public void onShareReady(File file) {
                shared.add(file);
            }
        }, context, mode);
        // The callbacks may come later than shareSticker's return. The wait ends once either one
        // has added its result, and that first result is returned.
        await(() -> !shared.isEmpty());
        return shared.get(0);
    }

    @Test
    public void stickersAreSharedAsEachAppsShareModeSays() throws Exception {
        // The two stickers differ in how COPY_HTML_DATA_URL treats them. For the first, the HTML
        // holds an inline data URL. For the one at index 4, the test expects a plain link to its
        // 560 asset instead.
        Sticker small = all().get(0);
        Sticker large = all().get(4);
        String url = "https://ssl.stickers.example/stickers/1/560.png";
        assertEquals(url, ((ClipData.Item) share(small, "x", ShareMode.COPY_TEXT_ONLY)).getText());
        assertEquals("<img src=\"" + url + "\"/>", ((ClipData.Item) share(small, "x", ShareMode.COPY_HTML_LINK_URL)).getHtmlText());
        assertTrue(((ClipData.Item) share(small, "x", ShareMode.COPY_HTML_DATA_URL)).getHtmlText().startsWith("<img src=\"data:image/png;base64,iVBORw0KGgo"));
        assertEquals("<img src=\"https://ssl.stickers.example/stickers/5/560.png\"/>",
                ((ClipData.Item) share(large, "x", ShareMode.COPY_HTML_DATA_URL)).getHtmlText());
        // COPY_CP_URI puts a content URI on the clipboard, and its authority must be the app's
        // sticker provider.
        assertEquals("com.fenravio.stickerpicker.stickers", ((ClipData.Item) share(small, "x", ShareMode.COPY_CP_URI)).getUri().getAuthority());
        // A null mode makes the helper use the app's own mode, which is SHARE_CP_INTENT for this
        // package (checked below). The answer comes back through onShareReady as a file with
        // content.
        assertTrue(((File) share(small, "com.Slack", null)).length() > 0);
    }

    @Test
    public void theCacheEnforcerPassesOnOnlyCachedStickersAndCachesTheOthers() throws Exception {
        List<Sticker> stickers = all();
        List<String> heard = new ArrayList<>();
        // The listener records both calls in order. onStickersSet receives the whole list, and
        // success receives the part already cached.
        CacheEnforcer<List<Sticker>> enforcer = new CacheEnforcer<>(new CacheEnforcer.StickerList() {
            @Override
            public void onStickersSet(List<Sticker> data) {
                heard.add("all " + data.size());
            }

            @Override
            public void success(List<Sticker> cached) {
                heard.add("cached " + cached.size());
            }

            @Override
            public void failure(RuntimeException error) {
            }
        }, context);
        // On the first pass nothing is cached, so the events are "all 5" then "cached 0".
        enforcer.success(stickers);
        await(() -> heard.size() == 2);
        // Stickers are cached at the pixel size of the suggestion dimension. The next wait lasts
        // until the enforcer's caching has made every sticker present at that size.
        int size = Android.pixelSize(context, R.dimen.sticker_suggestion_size);
        await(() -> stickers.stream().allMatch(s -> com.fenravio.library.Fenravio.get().isCached(s, size)));
        // The second pass finds all five cached, which gives "cached 5".
        enforcer.success(stickers);
        await(() -> heard.size() == 4);
        assertEquals(List.of("all 5", "cached 0", "all 5", "cached 5"), heard);
    }

    @Test
    public void chatAppsAndSharingRules() throws Exception {
        // A listed package gets its own mode, and a package not in the table falls back to
        // SHARE_FILE_BACK_INTENT. Likewise, brandingColor is null where an app has no colour, and
        // supportsVideo is true for an unknown package.
        assertEquals(ShareMode.SHARE_CP_INTENT, ChatAppsData.getShareMode("com.Slack"));
        assertEquals(ShareMode.SHARE_FILE_BACK_INTENT, ChatAppsData.getShareMode("com.example.unknown"));
        assertEquals(Integer.valueOf(0xFF2F4346), ChatAppsData.brandingColor("com.whatsapp"));
        assertNull(ChatAppsData.brandingColor("kik.android"));
        assertFalse(ChatAppsData.supportsVideo("jp.naver.line.android"));
        assertTrue(ChatAppsData.supportsVideo("com.example.unknown"));
        assertTrue(ChatAppsData.offerLinkUri("com.Slack"));
        assertTrue(ChatAppsData.getChatApps().contains("com.tencent.mm"));

        Result<List<Sticker>> gifs = new Result<>();
        FenravioApi.get().getPopular(gifs, Kind.gif);
        // The first popular GIF has id 6, as the URL below shows.
        UrlBuilder video = Sharing.initUrlBuilder(result(gifs).get(0));
        // For an app that takes video, the builder's type becomes VIDEO_MP4, so the built URL
        // points at the 280 mp4 asset. For the other app, the type stays IMAGE_GIF.
        Sharing.setTypeForApp(video, "com.whatsapp");
        assertEquals(AssetType.VIDEO_MP4, video.type());
        assertEquals("https://ssl.stickers.example/stickers/6/280.mp4", video.build().toString());
        UrlBuilder gif = Sharing.initUrlBuilder(result(gifs).get(0));
        Sharing.setTypeForApp(gif, "com.google.android.talk");
        assertEquals(AssetType.IMAGE_GIF, gif.type());

        List<String> log = new ArrayList<>();
        // The delegate gathers only the message text. logKeyboard must log exactly one line naming
        // the package and the accepted MIME types.
        FenravioLog.registerDelegate((priority, tag, msg) -> log.add(msg));
        Sharing.logKeyboard("com.whatsapp", new String[]{"image/png"});
        FenravioLog.registerDelegate(null);
        assertEquals(List.of("Keyboard in com.whatsapp, which takes [image/png]"), log);
    }

    @Test
    public void messengerMetadataNamesThePack() {
        // The manager instance is made for this context before shareWithMessenger runs.
        FacebookManager_.getInstance_(context);
        Bundle applink = new Bundle();
        applink.putBundle("extras", new Bundle());
        // The launch intent carries the platform thread category, plus applink data holding an
        // extras bundle, as a launch from a messenger thread would.
        Intent fromMessenger = new Intent().addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .putExtra("al_applink_data", applink);
        Activity activity = Robolectric.buildActivity(Activity.class, fromMessenger).setup().get();
        // The sticker id 12 and origin "sticker_pack_3" must come out in the JSON metadata as a
        // numeric sticker_id of 12 and a string sticker_pack_id of "3", with the origin's prefix
        // removed.
        Sharing.shareWithMessenger(true, Uri.parse("content://x/1.png"), activity, "image/png", 12, "sticker_pack_3");
        // The share ends by setting the activity's result intent, which the shadow exposes here.
        String metadata = shadowOf(activity).getResultIntent().getStringExtra("com.facebook.orca.extra.METADATA");
        assertTrue(metadata, metadata.contains("\"sticker_pack_id\":\"3\"") && metadata.contains("\"sticker_id\":12"));
    }
}
