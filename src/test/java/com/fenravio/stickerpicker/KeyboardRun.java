/*
 * Runs the keyboard end to end with native graphics and prints what it shows instead of asserting:
 * the tab names, the current origin and grid ids, a PNG of the picker and the outcome of picking
 * the first sticker. It inherits KeyboardTest's setup, so the picker is already in a window.
 */
package com.fenravio.stickerpicker;

import static com.fenravio.library.SdkTestBase.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenravio.ui.PickerTestBase;
import com.fenravio.ui.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program in its host: the app starts, then its keyboard, under Robolectric against the
 * stand-in server; the keyboard is drawn to target/keyboard.png and its first sticker is picked.
 * Run by name (see the README): the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardRun extends KeyboardTest {

    @Test
    public void startTheKeyboard() throws Exception {
        // Waits for an origin and then for the last grid cell's image, so the drawing shows loaded
        // stickers.
        await(() -> picker.getCurrentOrigin() != null);
        GridView grid = PickerTestBase.grid(picker.findViewById(R.id.sticker_picker));
        await(() -> ((ImageView) grid.getChildAt(grid.getChildCount() - 1)).getDrawable() != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.tab_bar_scrollview)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View image = tabs.getChildAt(i).findViewById(R.id.pack_logo);
            // A tab with a pack_logo view is named "pack logo"; any other tab takes the resource
            // entry name of its first child's id.
            names.add(image == null ? tabs.getChildAt(i).getResources().getResourceEntryName(((ViewGroup) tabs.getChildAt(i)).getChildAt(0).getId()) : "pack logo");
        }
        System.out.println("Tabs: " + names + "; showing " + picker.getCurrentOrigin() + ": stickers " + PickerTestBase.ids(grid));
        // Drawing errors are caught and printed, so the pick below still runs.
        try {
            Bitmap bitmap = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
            picker.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Keyboard drawn to target/keyboard.png");
        } catch (Throwable t) {
            System.out.println("Robolectric can't draw here: " + t);
        }

        System.out.println("Picking sticker " + grid.getItemAtPosition(0) + " in com.example.chat, which takes image/png");
        // The editor accepts image/png, so the sticker can be committed. The line below prints the
        // content URI and MIME type, or "Not committed".
        pickIn("com.example.chat", new String[]{"image/png"}, grid.getChildAt(0));
        System.out.println(committed.isEmpty() ? "Not committed"
                : "Committed into the editor: " + committed.get(0).getContentUri() + " (" + committed.get(0).getDescription().getMimeType(0) + ")");
    }
}
