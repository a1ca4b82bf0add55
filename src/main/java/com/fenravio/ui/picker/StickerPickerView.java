/*
 * Sticker half of the picker. It loads recent stickers, popular stickers and user packs from
 * FenravioApi into a ClassicStickerPagerAdapter and picks which tab to open. Tab requests from
 * loads go through a main-looper Handler as delayed messages with what 0 that carry an origin. The
 * first request that matches a bunch sets activeBunchIsSet and removes pending requests, and later
 * ones are ignored until addBunchTabs resets the flag. Pack-id, recommendation and hide calls
 * select immediately.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.internal.util.Predicate;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPaginatedView;
import com.fenravio.ui.util.BiConsumer;
import com.fenravio.ui.util.Consumer;

import java.util.List;

public class StickerPickerView extends SubPickerView implements Handler.Callback {

    /**
     * Bound to the main looper so handleMessage runs on the UI thread, as setActiveBunchNow
     * requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private BunchListPaginatedView<Sticker, BunchOfSticker> paginatedView;
    private boolean activeBunchIsSet = false;

    public StickerPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickerPickerView(final Context context) {
        this(context, null);
    }

    public StickerPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ClassicStickerPagerAdapter adapter;

    /**
     * The adapter and paginated view are created here after inflation, so the other methods depend
     * on inflation having finished.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        paginatedView = findViewById(R.id.paginated_view);
        paginatedView.setTabBar(findViewById(R.id.tab_bar_scrollview));
        adapter = new ClassicStickerPagerAdapter();
        adapter.setOnStickerSelected(new BiConsumer<Sticker, String>() {
            @Override
            public void accept(Sticker sticker, String origin) {
                onStickerSelected(sticker, origin);
            }
        });
        paginatedView.setAdapter(adapter);
        paginatedView.setOnBunchSelected(new Consumer<BunchOfSticker>() {
            @Override
            public void accept(BunchOfSticker bunchOfSticker) {
                // Each saved origin is read again by updateUserPacks and hideRecommendations.
                preferences.selectedOrigin(bunchOfSticker.origin);
            }
        });

        findViewById(R.id.fenravio_pack_gallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent != null) {
                    parent.onGalleryClicked();
                }
            }
        });
    }

    void addBunchTabs() {
        // Clearing the flag lets the new round of loads choose the opening tab again.
        activeBunchIsSet = false;
        addUserRecent();
        addPopular();
        addUserPacks();
    }

    private void addUserRecent() {
        FenravioApi.get().getRecent(new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> content) {
                adapter.setRecent(content);
                if (!content.isEmpty()) {
                    // The delays rank the fallbacks: the saved or first-pack origin at 0 ms,
                    // recent at 500 ms and popular at 1000 ms, and the first match wins. For
                    // example, with nothing saved and no packs, non-empty recent opens at 500 ms
                    // and popular's request is then removed or ignored.
                    setActiveBunch(InsertionOrigin.Name.recent.toString(), 500L);
                }
            }
        });
    }

    private void addPopular() {
        FenravioApi.get().getPopular(new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> content) {
                adapter.setPopular(content);
                if (!content.isEmpty()) {
                    setActiveBunch(InsertionOrigin.Name.popular.toString(), 1000L);
                }
            }
        });
    }

    private void addUserPacks() {
        FenravioApi.get().getUserPacks(new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks packs) {
                updateUserPacks(packs.userPacks);
            }
        });
    }

    public void updateUserPacks(List<UserPack> userPacks) {
        adapter.setUserPacks(userPacks);
        paginatedView.generateTabs();
        String originToSelect = preferences.selectedOrigin();
        // With no saved origin, the first user pack becomes the default tab.
        if ((originToSelect == null) && !userPacks.isEmpty()) {
            originToSelect = InsertionOrigin.forPack(userPacks.get(0).pack);
        }
        if (originToSelect != null) {
            setActiveBunch(originToSelect, 0L);
        }
    }

    private void setActiveBunch(String origin, long delay) {
        Message m = handler.obtainMessage(0, origin);
        handler.sendMessageDelayed(m, delay);
    }

    @Keep
    public void setActiveBunch(int packId) {
        setActiveBunchNow(InsertionOrigin.forPack(packId));
    }

    @Override
    @Keep
    public String getCurrentOrigin() {
        return paginatedView.currentBunch().origin;
    }

    @Override
    public void updateRecent(List<Sticker> newStickers) {
        if (newStickers != null) {
            adapter.setRecent(newStickers);
        }
    }

    @SuppressWarnings({"NullableProblems", "RedundantIfStatement"})
    @Override
    public boolean handleMessage(Message msg) {
        // A request is applied only while no tab has been chosen, so a late fallback never
        // overrides an earlier selection.
        if (!activeBunchIsSet) {
            setActiveBunchNow((String) msg.obj);
        }
        return true;
    }

    @UiThread
    private void setActiveBunchNow(final String origin) {
        final boolean selectedRecommendations = preferences.selectedRecommendations();
        Predicate<BunchOfSticker> predicate = new Predicate<BunchOfSticker>() {
            @Override
            public boolean apply(BunchOfSticker bunch) {
                // If recommendations were last chosen, the recommendations bunch is also accepted
                // alongside the requested origin.
                return (bunch.origin.equals(origin))
                        || (selectedRecommendations
                        && bunch.origin.equals(InsertionOrigin.Name.recommendations.toString()));
            }
        };
        if (paginatedView.selectBunch(predicate, false)) {
            // Pending requests are cancelled only on a match, so a failed attempt leaves the later
            // fallbacks queued.
            handler.removeMessages(0);
            activeBunchIsSet = true;
        }
    }

    public void hideRecommendations() {
        adapter.clearRecommendations();
        paginatedView.generateTabs();
        // Returns to the last non-recommendation origin, which PickerPreferences keeps while the
        // recommendations flag is set.
        setActiveBunchNow(preferences.selectedOrigin());
    }

    public void showRecommendations(String text, int maxDelay) {
        // The deadline is in elapsed-real-time milliseconds, computed as a long so adding the int
        // cannot overflow. For example, a call at 10000 with maxDelay 2000 drops any response that
        // arrives after 12000.
        final long ignoreAfter = SystemClock.elapsedRealtime() + maxDelay;
        FenravioApi.get().getRecommendations(text, new ErrorLoggingCallback<Recommendations>() {
            @Override
            public void success(Recommendations content) {
                Log.d("StickerPicker", "Until cutoff: " + (ignoreAfter - SystemClock.elapsedRealtime()));
                if (SystemClock.elapsedRealtime() <= ignoreAfter) {
                    setRecommendations(content);
                }
            }
        });
    }

    public void setRecommendations(final Recommendations recommendations) {
        adapter.setRecommendations(recommendations);
        // An empty response still replaces the adapter's items, but it neither regenerates tabs
        // nor switches to the recommendations tab.
        if (!recommendations.stickers.isEmpty()) {
            paginatedView.generateTabs();
            setActiveBunchNow(InsertionOrigin.Name.recommendations.toString());
        }
    }
}
