/*
 * Hosts the sticker picker and the gif picker in one frame, choosing a layout from the pv_mode
 * attribute or the default_picker_mode integer. In the BOTH layout a vertical pager holds the gif
 * picker on page 0 and the sticker picker on page 1. Touch swiping is off, so pages change only
 * through setActiveMode, which each picker's back button or the host can call. Every page change
 * saves the mode to PickerPreferences so the next construction restores it. The view forwards
 * sticker and gallery events to an optional host callback and passes recommendation and pack calls
 * to the sticker picker, skipping any picker the layout lacks.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.LaxViewPager;
import com.fenravio.ui.pagination.PagerAdapter;
import com.fenravio.ui.pagination.VerticalViewPager;

import java.util.List;

@SuppressWarnings("unused")
public class PickerView extends FrameLayout implements PickerCallback {

    /**
     * Host listener, null until setPickerCallback is called. It receives mode changes only when it
     * also implements PickerCallback2.
     */
    @Nullable private PickerCallback callback;

    private final PickerPreferences preferences;

    /**
     * Fixed at construction from the attribute. BOTH means the active mode is read from the pager
     * page instead.
     */
    private @NonNull Mode mode;
    private final VerticalViewPager viewPager;
    private final StickerPickerView stickerPicker;
    private final GifPickerView gifPicker;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PickerView, 0, 0);

        // The attribute value indexes Mode.values() by declaration order: 0 is BOTH, 1 is STICKERS
        // and 2 is GIFS.
        mode = Mode.values()[
                a.getInt(R.styleable.PickerView_pv_mode,
                         context.getResources().getInteger(R.integer.default_picker_mode))];
        preferences = new PickerPreferences(context);

        // Recycled only after the mode has been read, since the TypedArray must not be used once
        // recycled.
        a.recycle();

        FenravioLog.i("Mode " + mode);
        inflate(context, mode.layout, this);

        // Any of these is null when the chosen layout lacks that id, and the null checks below
        // rely on that.
        viewPager = findViewById(R.id.mode_view_pager);
        stickerPicker = findViewById(R.id.sticker_picker);
        gifPicker = findViewById(R.id.gif_picker);

        if (viewPager != null) {
            viewPager.setLax(false);
            viewPager.setTouchEnabled(false);
            // Two fixed pages that return the existing child views. Each view is its own key
            // object, which is why isViewFromObject compares with ==.
            viewPager.setAdapter(new PagerAdapter() {
                @Override public int getCount() {
                    return 2;
                }

                @Override public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override public Object instantiateItem(ViewGroup container, int position) {
                    switch (position) {
                        case 0: return gifPicker;
                        case 1: return stickerPicker;
                    }
                    return null;
                }
            });

            viewPager.addOnPageChangeListener(new LaxViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stores the enum name so that Mode.of can parse it back on the next
                    // construction.
                    preferences.selectedPickerMode(position == 0
                            ? Mode.GIFS.name()
                            : Mode.STICKERS.name());

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Each picker's back button shows the other mode's icon and switches to that mode.
            stickerPicker.showBackButton(R.drawable.gifs, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActiveMode(Mode.GIFS);
                }
            });

            gifPicker.showBackButton(R.drawable.stickers, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActiveMode(Mode.STICKERS);
                }
            });

            // Restores the saved mode, with STICKERS used when nothing is saved. The callback is
            // still null at this point, so no onModeChanged is sent.
            setActiveMode(Mode.of(preferences.selectedPickerMode()));
        }

        if (stickerPicker != null) {
            stickerPicker.setParent(this);
        }

        if (gifPicker != null) {
            gifPicker.setParent(this);
        }
    }

    public enum Mode {
        BOTH(R.layout.fenravio_picker_both),
        STICKERS(R.layout.fenravio_picker_stickers),
        GIFS(R.layout.fenravio_picker_gifs);

        /**
         * Layout resource inflated into the PickerView for this mode.
         */
        final int layout;

        Mode(final @LayoutRes int layout) {
            this.layout = layout;
        }

        static Mode of(String pref) {
            // valueOf throws for a null or unknown name, and both cases map to STICKERS. For
            // example, Mode.of(null) returns STICKERS.
            try {
                return valueOf(pref);
            } catch (Exception e) {
                return STICKERS;
            }
        }
    }

    public void setActiveMode(Mode mode) {
        // Does nothing when the mode is already active, or when a single-mode layout has no mode
        // pager to switch, so onModeChanged fires only on a real change.
        if (getActiveMode() != mode && viewPager != null) {
            // The pages match the adapter above: GIFS goes to page 0, and anything else, including
            // STICKERS, goes to page 1.
            viewPager.setCurrentItem(mode == Mode.GIFS ? 0 : 1);

            if (callback instanceof PickerCallback2) {
                ((PickerCallback2)callback).onModeChanged(mode);
            }
        }
    }

    @Keep
    public Mode getActiveMode() {
        // Single-mode layouts return their fixed mode. BOTH reports GIFS on page 0 and STICKERS
        // otherwise, so this never returns BOTH.
        return mode != Mode.BOTH ? mode : (viewPager.getCurrentItem() == 0 ? Mode.GIFS : Mode.STICKERS);
    }

    @Override protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        //noinspection ConstantConditions
        if ((visibility == VISIBLE) && !isInEditMode()) {
            if (stickerPicker != null) {
                stickerPicker.addBunchTabs();
            }

            if (gifPicker != null) {
                gifPicker.refresh();
            }
        }
    }

    public void setPickerCallback(@Nullable PickerCallback callback) {
        this.callback = callback;
    }

    @Override public void onStickerSelected(final Sticker sticker, final String origin) {
        if (callback != null) {
            callback.onStickerSelected(sticker, origin);
        }
    }

    @Override
    public void onGalleryClicked() {
        if (callback != null) {
            callback.onGalleryClicked();
        }
    }

    @Keep
    public void showBackButton(final @DrawableRes int drawable, final @Nullable OnClickListener backListener) {
        if (stickerPicker != null) {
            stickerPicker.showBackButton(drawable, backListener);
        }

        if (gifPicker != null) {
            gifPicker.showBackButton(drawable, backListener);
        }
    }

    @Keep
    public void showSecondBackButton(final @DrawableRes int drawable, final @Nullable OnClickListener backListener) {
        if (stickerPicker != null) {
            stickerPicker.showSecondBackButton(drawable, backListener);
        }

        if (gifPicker != null) {
            gifPicker.showSecondBackButton(drawable, backListener);
        }
    }

    @Keep
    public void hideRecommendations() {
        if (stickerPicker != null) {
            stickerPicker.hideRecommendations();
        }
    }

    @Keep
    public void showRecommendations(final String text) {
        // Integer.MAX_VALUE as the delay means a recommendation response is in effect never too
        // late to apply.
        showRecommendations(text, Integer.MAX_VALUE);
    }

    public void showRecommendations(final String text, final int maxDelay) {
        if (stickerPicker != null) {
            stickerPicker.showRecommendations(text, maxDelay);
        }
    }

    @Keep
    public void setRecommendations(final Recommendations recommendations) {
        if (stickerPicker != null) {
            stickerPicker.setRecommendations(recommendations);
        }
    }

    @Keep
    public void updateUserPacks(List<UserPack> userPacks) {
        if (stickerPicker != null) {
            stickerPicker.updateUserPacks(userPacks);
        }
    }

    @Keep
    public void setActiveBunch(int packId) {
        if (stickerPicker != null) {
            stickerPicker.setActiveBunch(packId);
        }
    }

    public SubPickerView getActivePicker() {
        // Chooses the picker of the page currently shown, because getActiveMode resolves BOTH to
        // GIFS or STICKERS.
        return getActiveMode() == Mode.GIFS ? gifPicker : stickerPicker;
    }

    @Keep
    public String getCurrentOrigin() {
        return getActivePicker().getCurrentOrigin();
    }
}
