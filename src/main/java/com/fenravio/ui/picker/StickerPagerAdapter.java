/*
 * Pager adapter that builds a sticker grid for each bunch, spaced by fenravio_picker_divider with
 * items fenravio_sticker_size wide. It reports taps through a single listener, passing the
 * tracking origin of the tapped sticker's bunch.
 */
package com.fenravio.ui.picker;

import android.content.Context;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPagerAdapter;
import com.fenravio.ui.util.BiConsumer;
import com.fenravio.ui.util.Consumer;
import com.fenravio.util.Android;

import java.util.List;

public class StickerPagerAdapter extends BunchListPagerAdapter<Sticker, BunchOfSticker> {

    private BiConsumer<Sticker, String> onStickerSelected;

    public StickerPagerAdapter() {
        setSpacingDimension(R.dimen.fenravio_picker_divider);
    }

    public final void setOnStickerSelected(BiConsumer<Sticker, String> onStickerSelected) {
        this.onStickerSelected = onStickerSelected;
    }

    @Override
    protected StickerGridAdapter adapter(List<Sticker> stickers, final BunchOfSticker bunch) {
        return new StickerGridAdapter(stickers, new Consumer<Sticker>() {
            @Override
            public void accept(Sticker sticker) {
                // The listener is read at tap time, so it can be set after grids exist. Taps
                // before it is set are dropped.
                if (onStickerSelected != null) {
                    // originForTracker is called at tap time, so a recommendations bunch reports
                    // the request id of its latest response.
                    onStickerSelected.accept(sticker, bunch.originForTracker());
                }
            }
        });
    }

    @Override
    protected int itemWidth(Context context) {
        return Android.pixelSize(context, R.dimen.fenravio_sticker_size);
    }
}
