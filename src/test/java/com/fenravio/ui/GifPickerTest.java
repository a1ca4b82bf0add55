/*
 * Checks PickerView's mode switching and GIF browsing through the PickerTestBase helpers. In the
 * "both" mode, each back button switches to the other picker. A single-mode picker ignores
 * switches and has no view for the other picker. The GIF sub-modes (popular, recent, channels,
 * moods) fill the grid, and the last choice is restored in the next picker shown. heard collects
 * the mode changes and picks in order.
 */
package com.fenravio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.ui.picker.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifPickerTest extends PickerTestBase {

    @Test
    public void backButtonsSwitchModesAndTheModeIsRestored() throws Exception {
        // The picker starts on stickers. Each back button switches to the other picker and reports
        // it, so the three clicks give GIFS, STICKERS, GIFS.
        PickerView picker = show("both");
        assertEquals(PickerView.Mode.STICKERS, picker.getActiveMode());
        picker.findViewById(R.id.sticker_picker).findViewById(R.id.back_button).performClick();
        assertEquals(PickerView.Mode.GIFS, picker.getActiveMode());
        picker.findViewById(R.id.gif_picker).findViewById(R.id.back_button).performClick();
        picker.findViewById(R.id.sticker_picker).findViewById(R.id.back_button).performClick();
        assertEquals(List.of("GIFS", "STICKERS", "GIFS"), heard);
        assertEquals("recent", picker.getCurrentOrigin());

        // Without a mode attribute, the picker comes back in GIF mode, the mode left last.
        assertEquals(PickerView.Mode.GIFS, show(null).getActiveMode());
        PickerView stickers = show("stickers");
        // A stickers-only picker stays on stickers when asked to switch.
        stickers.setActiveMode(PickerView.Mode.GIFS);
        assertEquals(PickerView.Mode.STICKERS, stickers.getActiveMode());
        assertEquals(null, stickers.findViewById(R.id.gif_picker));
        assertEquals(null, show("gifs").findViewById(R.id.sticker_picker));
    }

    @Test
    public void eachGifModeShowsItsGifsAndTheChoicesAreRestored() throws Exception {
        PickerView picker = show("gifs");
        assertEquals("recent", picker.getCurrentOrigin());
        click(picker, "popular");
        await(() -> ids(grid(picker)).equals(List.of(6, 7)));
        // Tapping the second cell reports id 7 together with the "popular" origin.
        grid(picker).getChildAt(1).performClick();
        assertEquals(List.of("7 popular"), heard);

        click(picker, "recent");
        // Recent now holds only the GIF just picked.
        await(() -> ids(grid(picker)).equals(List.of(7)));
        // Quick taps: only the last answer lists the channels.
        click(picker, "Channels");
        click(picker, "Moods");
        click(picker, "Channels");
        await(() -> ids(grid(picker)).equals(List.of(6, 8)));
        // After the wait and a main-looper idle, any late answers from the earlier quick taps
        // would have landed. The channel list must still show exactly two entries.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) picker.findViewById(R.id.gif_sub_modes)).getChildCount());
        assertEquals("channel_1", picker.getCurrentOrigin());
        click(picker, "Romance");
        await(() -> ids(grid(picker)).equals(List.of(7)));
        // Going back to Moods brings back the last mood, love, rather than the first one.
        click(picker, "Moods");
        await(() -> ids(grid(picker)).equals(List.of(7)));
        assertEquals("emotion_love", picker.getCurrentOrigin());
        click(picker, "happy");
        await(() -> ids(grid(picker)).equals(List.of(6)));
        grid(picker).getChildAt(0).performClick();
        assertEquals("6 emotion_happy", heard.get(1));

        PickerView again = show("gifs");
        // The new picker restores the sub-mode chosen last.
        await(() -> "emotion_happy".equals(again.getCurrentOrigin()));
        await(() -> ids(grid(again)).equals(List.of(6)));
        click(again, "Channels");
        // Channels reopens on the channel picked last, which after the Romance tap is channel_2.
        assertEquals("channel_2", again.getCurrentOrigin());
    }
}
