/*
 * Opens PackDetailActivity for pack 3 and checks that it shows the pack's name and single sticker
 * and logs a pack_view event. The action button then adds the pack and removes it again. Each
 * change stores the pack id in the default preferences, and the add is logged with the
 * gallery_details origin.
 */
package com.fenravio.ui;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenravio.library.SdkTestBase;
import com.fenravio.ui.packs.PackDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackDetailActivityTest extends SdkTestBase {

    @Test
    public void showsThePackAddsAndRemovesItAndTracksTheView() throws Exception {
        PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                PackDetailActivity.createIntent(context, 3)).setup().get();
        Button action = activity.findViewById(R.id.pack_detail_action);
        // The button stays disabled until the pack has loaded.
        await(action::isEnabled);
        assertEquals("Food", ((TextView) activity.findViewById(R.id.pack_detail_name)).getText().toString());
        assertEquals(1, ((GridView) activity.findViewById(R.id.pack_detail_stickers)).getCount());
        assertEquals("Add", action.getText().toString());
        assertEquals(3, event("pack_view").get("pack_id").getAsInt());

        action.performClick();
        // During each request the button is disabled. The wait needs it enabled again with the new
        // label, which is how a completed add shows.
        await(() -> action.isEnabled() && action.getText().toString().equals("Remove"));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_pack_added", 0));
        assertEquals("gallery_details", event("pack_add").get("origin").getAsString());
        action.performClick();
        await(() -> action.isEnabled() && action.getText().toString().equals("Add"));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_pack_removed", 0));
    }
}
