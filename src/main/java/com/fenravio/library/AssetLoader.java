package com.fenravio.library;

import android.content.Context;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.library.internal.FileUtil;
import com.fenravio.util.Android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sticker images as files: each is downloaded once, through Glide's loader (so through the SDK's
 * OkHttp client), into a folder of the app's cache, named after a digest of its URL.
 */
final class AssetLoader {

    private static AssetLoader sInstance;

    private final File directory;

    private AssetLoader(Context context) {
        directory = new File(context.getCacheDir(), "fenravio_assets");
    }

    static void init(Context context) {
        sInstance = new AssetLoader(context);
    }

    static AssetLoader get() {
        if (sInstance == null) {
            throw new IllegalStateException("You must call Fenravio.init first.");
        }
        return sInstance;
    }

    File getAssetFile(UrlBuilder urlBuilder, Context context) throws IOException {
        String url = urlBuilder.build().toString();
        File file = file(url);
        if (file.exists()) {
            return file;
        }
        // Made first by another download, the folder is there all the same.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Can't create " + directory);
        }
        // Written aside first: a file under the final name is always whole.
        File partial = File.createTempFile(file.getName(), ".part", directory);
        DataFetcher<InputStream> fetcher = Glide.buildStreamModelLoader(GlideUrl.class, context)
                .getResourceFetcher(new GlideUrl(url), 0, 0);
        try (OutputStream out = new FileOutputStream(partial)) {
            InputStream in = fetcher.loadData(Priority.IMMEDIATE);
            FileUtil.copy(in, out);
        } catch (Exception e) {
            partial.delete();
            throw e instanceof IOException ? (IOException) e : new IOException("Can't download " + url, e);
        } finally {
            fetcher.cleanup();
        }
        if (!partial.renameTo(file)) {
            partial.delete();
            throw new IOException("Can't store " + file);
        }
        return file;
    }

    boolean isCached(Sticker sticker, int sizePx, Context context) {
        return file(sticker.urlBuilder().size(sizePx).build().toString()).exists();
    }

    /**
     * Starts downloading the sticker's image at that size, in the background.
     */
    void cache(final Sticker sticker, final int sizePx, final Context context) {
        Android.FENRAVIO_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getAssetFile(sticker.urlBuilder().size(sizePx), context);
                } catch (IOException e) {
                    FenravioLog.w("Can't cache " + sticker, e);
                }
            }
        });
    }

    /**
     * @param placeholder a drawable resource id or a Drawable, shown until the logo is loaded
     */
    void loadPackLogoAsset(Pack pack, ImageView imageView, StickerSize size, Object placeholder,
            boolean animate) {
        Uri logo = Fenravio.get().getAssetsBaseUri().buildUpon()
                .appendPath("packs").appendPath(String.valueOf(pack.id))
                .appendPath(size.px + ".png").build();
        DrawableRequestBuilder<Uri> request = Glide.with(imageView.getContext()).load(logo);
        if (placeholder instanceof Integer) {
            request = request.placeholder((Integer) placeholder);
        } else if (placeholder instanceof Drawable) {
            request = request.placeholder((Drawable) placeholder);
        }
        if (!animate) {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    private File file(String url) {
        return new File(directory, FileUtil.digestName(url));
    }
}
