/*
 * Adapts a list of stickers to a grid, one square image cell per sticker, at the size set by
 * fenravio_sticker_size. Each cell's image is fetched with Glide from the URL the sticker builds.
 * A click hands that cell's sticker to the consumer.
 */
package com.fenravio.ui.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;
import com.fenravio.util.Android;

import java.util.List;

/**
 * Stickers or GIFs in a grid, their images loaded from the assets host; a click picks one.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final List<Sticker> stickers;
    private final Consumer<Sticker> onClick;

    public StickerGridAdapter(List<Sticker> stickers, Consumer<Sticker> onClick) {
        this.stickers = stickers;
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Sticker getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The sticker's own id is the item id, so the same sticker listed twice shares one id.
        return stickers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read on every bind; the same pixel size is used for the cell's layout and for the size
        // asked for in the URL.
        int size = Android.pixelSize(parent.getContext(), R.dimen.fenravio_sticker_size);
        ImageView view = (ImageView) convertView;
        // Only new views get layout and scale set up; recycled ones keep theirs.
        if (view == null) {
            view = new ImageView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        final Sticker sticker = stickers.get(position);
        // The listener and the image are set on every bind because a recycled view still holds
        // those of its previous sticker; a null onClick clears the old listener.
        view.setOnClickListener(onClick == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.accept(sticker);
            }
        });
        // The URL asks for the sticker at the cell's pixel size, giving both the GIF and the PNG
        // asset types.
        Glide.with(parent.getContext())
                .load(sticker.urlBuilder().size(size).type(AssetType.IMAGE_GIF).type(AssetType.IMAGE_PNG).build())
                .into(view);
        return view;
    }
}
