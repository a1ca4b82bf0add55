/*
 * Serves the channel mode, whose sub-mode is a channel id written in decimal, and "" until one is
 * chosen. showSubModes fetches the channel list, adds a button per channel and, if none is chosen
 * yet, picks the first one. Through GifPickerView's consumer, that pick calls setSubMode again,
 * which then loads the channel's GIFs.
 */
package com.fenravio.ui.picker.gifmodes;

import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;

import java.util.List;

/**
 * The GIFs of a channel; the sub-mode is the channel's id, and "" until one is chosen.
 */
class ChannelHelper extends Helper {

    ChannelHelper(int layout) {
        super(layout);
    }

    @Override
    public View modeButton(ViewGroup parent) {
        return button(parent, resource, parent.getResources().getString(R.string.fenravio_gif_channels));
    }

    @Override
    public void load(String subMode, Callback<List<Sticker>> callback) {
        // With no channel chosen no request is made and the callback is never called, as Helper
        // allows; otherwise the sub-mode must parse as an int.
        if (!subMode.isEmpty()) {
            FenravioApi.get().getChannel(callback, Integer.parseInt(subMode), Kind.gif);
        }
    }

    /**
     * The server's channels; with none chosen yet, the first is.
     */
    @Override
    public void showSubModes(final ViewGroup bar, final String selected, final Consumer<String> onSelected) {
        bar.setVisibility(View.VISIBLE);
        // The tag seen now is compared with the bar's tag when the answer arrives.
        final Object request = bar.getTag();
        FenravioApi.get().getChannels(new ErrorLoggingCallback<List<Channel>>() {
            @Override
            public void success(List<Channel> channels) {
                // A different tag means the bar was rebuilt after this request, so this list is
                // dropped; an empty list leaves the bar empty.
                if (bar.getTag() != request || channels.isEmpty()) {
                    return;
                }
                for (Channel channel : channels) {
                    addSubModeButton(bar, channel.name, String.valueOf(channel.id), selected, onSelected);
                }
                // Example: with channels of ids 7 and 9 and nothing chosen yet, "7" is passed on
                // and becomes the sub-mode.
                if (selected.isEmpty()) {
                    onSelected.accept(String.valueOf(channels.get(0).id));
                }
            }
        });
    }
}
