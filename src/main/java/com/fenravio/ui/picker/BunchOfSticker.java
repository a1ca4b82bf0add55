/*
 * Holds one tab's worth of stickers for the paginated picker. It adds a fixed origin string, an
 * empty-page message resource and a tab view whose icon each subclass supplies through
 * setTabViewImage. Equality and hashing cover the items, the origin and the message. The origin is
 * the key that the picker code uses to find a bunch and to save the user's selection.
 */
package com.fenravio.ui.picker;

import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.Bunch;
import com.fenravio.ui.pagination.BunchExtra;

import java.util.Arrays;
import java.util.List;

abstract public class BunchOfSticker extends Bunch<Sticker> implements BunchExtra {

    public final String origin;

    private final int emptyPageMessage;

    protected BunchOfSticker(List<Sticker> items, String origin, @StringRes int emptyPageMessage) {
        super(items);
        this.origin = origin;
        this.emptyPageMessage = emptyPageMessage;
    }

    protected abstract void setTabViewImage(ImageView imageView);

    @Override
    public int emptyPageMessage() {
        return emptyPageMessage;
    }

    @Override
    public View tabView(ViewGroup parent) {
        //noinspection ConstantConditions
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_tab, parent, false);
        // The tab layout is inflated without attaching it to the parent, and the subclass then
        // fills its pack_logo image.
        setTabViewImage(v.findViewById(R.id.pack_logo));
        return v;
    }

    @Override
    public boolean equals(Object o) {
        // Origin and message are compared only after the base Bunch equality holds, and the cast
        // depends on that check passing first.
        if (super.equals(o)) {
            BunchOfSticker that = (BunchOfSticker) o;
            return this.origin.equals(that.origin) && this.emptyPageMessage == that.emptyPageMessage;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal bunches produce equal
        // hashes.
        return Arrays.hashCode(new Object[] {items(), origin, emptyPageMessage});
    }

    @Override
    public int pageCount(int maxItemCount) {
        // A bunch with no message resource (0) and no items reports zero pages. For example, the
        // recommendations bunch is built with message 0, so it shows nothing until stickers
        // arrive. Recent and popular have messages, so they keep a page to show their text when
        // empty.
        if ((emptyPageMessage != 0) || !isEmpty()) {
            return super.pageCount(maxItemCount);
        } else {
            return 0;
        }
    }

    /**
     * Origin reported with a tapped sticker, which subclasses may replace with a more specific
     * value.
     */
    public String originForTracker() {
        return origin;
    }
}
