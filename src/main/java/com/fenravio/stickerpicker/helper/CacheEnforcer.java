/*
 * Wraps a sticker callback so that only stickers already cached at the suggestion size are passed
 * on. On success, the wrapped ListGetter extracts the sticker list from the result. A pool thread
 * then checks each sticker against the cache, keeps the cached ones and requests caching for the
 * rest. Back on the main thread, the ListGetter receives the raw data through onStickersSet and
 * then the cached subset through success. Failures pass straight through.
 */
package com.fenravio.stickerpicker.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.android.inputmethod.latin.R;
import com.fenravio.library.Fenravio;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorate the callback on the sticker list and check whether all stickers are
 * cached.
 */
public class CacheEnforcer<T> implements Callback<T> {

  private final ListGetter<T> wrappedCallback;
  private final Context context;

  public CacheEnforcer(ListGetter<T> wrappedCallback, Context context) {
    this.wrappedCallback = wrappedCallback;
    this.context = context;
  }

  @Override
  public void success(final T data) {
    final List<Sticker> stickers = wrappedCallback.getStickers(data);
    new AsyncTask<Void, Void, List<Sticker>>() {
      @Override
      protected List<Sticker> doInBackground(Void... params) {
        List<Sticker> cachedStickers = new ArrayList<>();
        // The same pixel size is used for both the check and the cache request, so a later check
        // looks for the size that was cached here.
        int targetSize = Android.pixelSize(context, R.dimen.sticker_suggestion_size);
        for (Sticker sticker : stickers) {
          if(Fenravio.get().isCached(sticker, targetSize)) {
            cachedStickers.add(sticker);
          } else {
            // An uncached sticker is left out of this result even though caching is requested for
            // it.
            Fenravio.get().cache(sticker, targetSize, context);
          }
        }
        return cachedStickers;
      }
      @Override
      protected void onPostExecute(List<Sticker> stickers) {
        // onStickersSet gets the original unfiltered data and runs before success gets the
        // filtered list.
        wrappedCallback.onStickersSet(data);
        wrappedCallback.success(stickers);
      }
    }.executeOnExecutor(Android.FENRAVIO_POOL_EXECUTOR);
  }

  @Override
  public void failure(RuntimeException error) {
    wrappedCallback.failure(error);
  }

  public interface ListGetter<T> extends Callback<List<Sticker>> {
    public List<Sticker> getStickers(T data);
    public void onStickersSet(T data);
  }

  /**
   * Adapter for results that already are the sticker list: extraction returns the list unchanged,
   * and onStickersSet does nothing.
   */
  public static abstract class StickerList implements ListGetter<List<Sticker>> {
    @Override
    public List<Sticker> getStickers(List<Sticker> data) {
      return data;
    }
    @Override
    public void onStickersSet(List<Sticker> data) {
    }
  }
}
