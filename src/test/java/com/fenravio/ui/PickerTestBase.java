/*
 * Hosts a PickerView in a real activity window and serves as its PickerCallback2, recording every
 * callback into heard. It also offers view-tree lookups for the tests. all walks the tree, grid
 * finds the one grid in view, ids reads sticker ids, click taps a text, and tabCount counts tabs.
 * grid and click poll with await, because pickers fill their views asynchronously.
 */
package com.fenravio.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenravio.library.SdkTestBase;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.picker.PickerCallback2;
import com.fenravio.ui.picker.PickerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PickerView, built from its layout attributes, in an activity, against the stand-in server.
 */
public abstract class PickerTestBase extends SdkTestBase implements PickerCallback2 {

    /**
     * Entries are "id origin" for a pick, "gallery" for the gallery button, and the mode name for
     * a mode change.
     */
    protected final List<String> heard = new ArrayList<>();

    protected PickerView show(String mode) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // With a null mode the attribute is left out, so PickerView falls back to its own default.
        if (mode != null) {
            attrs.addAttribute(R.attr.pv_mode, mode);
        }
        PickerView picker = new PickerView(activity, attrs.build());
        picker.setPickerCallback(this);
        showInWindow(controller, picker);
        return picker;
    }

    /** Shows a view in an activity's window, as the keyboard's window shows its input view. */
    public static void showInWindow(View view) throws Exception {
        showInWindow(Robolectric.buildActivity(Activity.class).create(), view);
    }

    private static void showInWindow(ActivityController<Activity> controller, View view) throws Exception {
        controller.get().setContentView(view);
        // Moving the activity through start, resume and visible attaches the view to a window.
        controller.start().resume().visible();
        // As the system does when the window shows.
        view.getViewRootImpl().dispatchAppVisibility(true);
        // Layout has run once the view has a width. Tests can only look at children after that.
        await(() -> view.getWidth() > 0);
    }

    @Override
    public void onStickerSelected(Sticker sticker, String origin) {
        heard.add(sticker.id + " " + origin);
    }

    @Override
    public void onGalleryClicked() {
        heard.add("gallery");
    }

    @Override
    public void onModeChanged(PickerView.Mode mode) {
        heard.add(mode.name());
    }

    /**
     * The walk is depth-first, with the root before its children. A view counts only if it is an
     * instance of the type and shown, so pages and pickers that are hidden or gone are skipped.
     */
    protected static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The tabs of the sticker picker, as their bunches' origins. */
    protected static int tabCount(PickerView picker) {
        // The scroll view's single child holds one child per tab.
        return ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.tab_bar_scrollview)).getChildAt(0)).getChildCount();
    }

    /** The grid on show in a picker: the page of the pager on show, or the GIF grid. */
    public static GridView grid(View picker) throws Exception {
        List<GridView> found = new ArrayList<>();
        await(() -> {
            found.clear();
            for (View v : all(picker, GridView.class)) {
                // A grid counts only if it has children and its parent is scrolled to the grid's
                // left edge, which means its pager page is in view. For example, a second page at
                // left 100 counts once the pager's scrollX is 100.
                if (((GridView) v).getChildCount() > 0 && ((View) v.getParent()).getScrollX() == v.getLeft()) {
                    found.add((GridView) v);
                }
            }
            // Anything other than exactly one match, such as none yet or two during a scroll,
            // keeps polling.
            return found.size() == 1;
        });
        return found.get(0);
    }

    public static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Every adapter item is taken to be a Sticker, so a grid of anything else fails here.
            ids.add(((Sticker) grid.getItemAtPosition(i)).id);
        }
        return ids;
    }

    public static void click(View root, String text) throws Exception {
        List<View> found = new ArrayList<>();
        await(() -> {
            for (View v : all(root, TextView.class)) {
                // Any shown TextView, buttons included, can match. When more than one matches, the
                // first in tree order is clicked.
                if (text.contentEquals(((TextView) v).getText())) {
                    found.add(v);
                }
            }
            return !found.isEmpty();
        });
        found.get(0).performClick();
    }
}
