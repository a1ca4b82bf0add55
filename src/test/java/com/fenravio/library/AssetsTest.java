/*
 * Checks that sticker images are downloaded once and later served from the local asset cache, and
 * that a pack logo loads into an ImageView. Both tests list packs through FenravioApi first. The
 * first test stops the server partway through, so any later success must come from files already
 * on disk.
 */
package com.fenravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest extends SdkTestBase {

    @Test
    public void assetsAreDownloadedOnceThenServedFromTheCache() throws Exception {
        Result<List<Pack>> packs = new Result<>();
        FenravioApi.get().getPacks(packs);
        Sticker sticker = result(packs).get(0).stickers.get(0);

        // Size 280 starts uncached, and getAssetFile fetches it before returning, so isCached is
        // true right away. By contrast, cache(...) at size 96 finishes later and has to be
        // awaited.
        assertFalse(Fenravio.get().isCached(sticker, 280));
        File file = Fenravio.get().getAssetFile(sticker.urlBuilder().size(280));
        assertTrue(Fenravio.get().isCached(sticker, 280));
        Fenravio.get().cache(sticker, 96, context);
        await(() -> Fenravio.get().isCached(sticker, 96));
        // With the server down, getting back the same File for size 280 shows the lookup was
        // answered from the cache.
        server.stop();
        assertEquals(file, Fenravio.get().getAssetFile(sticker.urlBuilder().size(280)));
        // Asking for a PNG with the extra true flag must give a .png file of the same length as
        // the cached file.
        File copy = Fenravio.get().getAssetFile(sticker.urlBuilder().size(280).type(AssetType.IMAGE_PNG), true);
        assertTrue(copy.getName().endsWith(".png"));
        assertEquals(file.length(), copy.length());
    }

    @Test
    public void packLogoFillsTheImageView() throws Exception {
        Result<List<Pack>> packs = new Result<>();
        FenravioApi.get().getPacks(packs);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(96, 96));
        Fenravio.get().loadPackLogoAsset(result(packs).get(0), view, StickerSize.LARGE, null, false);
        // The logo loads asynchronously, so the main looper is idled until a GlideBitmapDrawable
        // is set on the view.
        await(() -> view.getDrawable() instanceof GlideBitmapDrawable);
        assertNotNull(view.getDrawable());
    }
}
