/*
 * Drives StickerKeyboard as an input method under Robolectric: it builds the service, shows its
 * input frame in a window and simulates editors starting input. pickIn records what the keyboard
 * commits, clicks an item, runs the sharing service the click started, and returns the activity
 * that service starts. One test covers committing into an editor that takes the type; the other
 * covers share intents for editors that take none.
 */
package com.fenravio.stickerpicker;

import static com.fenravio.library.SdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethod;

import com.fenravio.stickerpicker.service.SharingService_;
import com.fenravio.stickerpicker.ui.activity.GalleryActivity;
import com.fenravio.stickerpicker.ui.activity.MessengerShareActivity_;
import com.fenravio.ui.PickerTestBase;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.PickerView;
import com.fenravio.util.Android;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest extends AppTestBase {

    /**
     * Content the keyboard passed to commitContent, in order.
     */
    protected final List<InputContentInfo> committed = new ArrayList<>();
    private StickerKeyboard keyboard;
    protected PickerView picker;

    @Before
    public void showKeyboard() throws Exception {
        // The picker is the first child of the view from onCreateInputView.
        keyboard = Robolectric.buildService(StickerKeyboard.class).create().get();
        View input = keyboard.onCreateInputView();
        picker = (PickerView) ((ViewGroup) input).getChildAt(0);
        // The input method's own frame, shown in a window.
        keyboard.setInputView(input);
        // After setInputView places the view in the input method's frame, the frame is detached
        // from its parent and made visible so it can be shown in its own window.
        ViewGroup inputFrame = (ViewGroup) input.getParent();
        ((ViewGroup) inputFrame.getParent()).removeView(inputFrame);
        inputFrame.setVisibility(View.VISIBLE);
        PickerTestBase.showInWindow(inputFrame);
    }

    /** Starts the keyboard in an editor of the app, picks the item and runs the share it starts. */
    protected Intent pickIn(String app, String[] mimeTypes, View item) {
        // The editor's package name and accepted MIME types are what the keyboard sees from the
        // editor. Null contentMimeTypes means the editor accepts no rich content.
        EditorInfo editor = new EditorInfo();
        editor.packageName = app;
        editor.contentMimeTypes = mimeTypes;
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(new BaseInputConnection(picker, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                committed.add(info);
                return true;
            }
        }, editor);
        // The test runs the sharing service's onHandleIntent itself, on this thread, so the share
        // is finished before the next started activity is read.
        item.performClick();
        Intent share = shadowOf(keyboard.getApplication()).getNextStartedService();
        Robolectric.buildService(SharingService_.class, share).create().get().onHandleIntent(share);
        return shadowOf(keyboard.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aPickedStickerIsCommittedIntoAnEditorThatTakesItsTypeAndTracked() throws Exception {
        await(() -> "sticker_pack_1".equals(picker.getCurrentOrigin()));
        // Once the first pack's tab is showing, the picker's height must equal the keyboard_height
        // dimension.
        assertEquals(Android.pixelSize(keyboard, R.dimen.keyboard_height), picker.getHeight());
        pickIn("com.example.chat", new String[]{"image/png"}, PickerTestBase.grid(picker.findViewById(R.id.sticker_picker)).getChildAt(0));

        // One commit, under the app's sticker content authority and typed image/png. The insertion
        // event then carries sticker 1, origin sticker_pack_1 and suffix ".kbd".
        assertEquals(1, committed.size());
        assertEquals("com.fenravio.stickerpicker.stickers", committed.get(0).getContentUri().getAuthority());
        assertEquals("image/png", committed.get(0).getDescription().getMimeType(0));
        await(() -> server.events().stream().anyMatch(e -> e.get("event").getAsString().equals("insertion")));
        JsonObject insertion = server.events().stream().filter(e -> e.get("event").getAsString().equals("insertion")).findFirst().get();
        assertEquals(1, insertion.get("sticker_id").getAsInt());
        assertEquals("sticker_pack_1", insertion.get("origin").getAsString());
        assertEquals(".kbd", insertion.getAsJsonObject("properties").get("app_bundle_id_suffix").getAsString());

        ((View) picker.findViewById(R.id.recent_tab).getParent()).performClick();
        // With the recent tab selected, the gallery button must start GalleryActivity.
        picker.findViewById(R.id.fenravio_pack_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(keyboard.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherEditorsGetTheGifByIntentAndMessengerThroughItsActivity() throws Exception {
        // Switches to GIF mode and the popular tab, then waits until the grid holds ids 6 and 7.
        picker.setActiveMode(PickerView.Mode.GIFS);
        PickerTestBase.click(picker, "popular");
        View gifs = picker.findViewById(R.id.gif_picker);
        await(() -> PickerTestBase.ids(PickerTestBase.grid(gifs)).equals(List.of(6, 7)));

        // An editor with no content types gets the GIF as a video/mp4 intent aimed at its package.
        // An editor that takes only image/png gets an image/gif intent instead of a commit.
        Intent toWhatsapp = pickIn("com.whatsapp", null, PickerTestBase.grid(gifs).getChildAt(0));
        assertEquals("video/mp4", toWhatsapp.getType());
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        assertEquals("image/gif", pickIn("com.google.android.talk", new String[]{"image/png"}, PickerTestBase.grid(gifs).getChildAt(0)).getType());
        // For this package the share goes through MessengerShareActivity_ with origin "popular".
        // That activity finishes at once, after starting an activity whose data names the package,
        // and nothing is committed.
        Intent toMessenger = pickIn("com.facebook.orca", null, PickerTestBase.grid(gifs).getChildAt(0));
        assertEquals(MessengerShareActivity_.class.getName(), toMessenger.getComponent().getClassName());
        assertEquals("popular", toMessenger.getStringExtra("origin"));
        MessengerShareActivity_ messenger = Robolectric.buildActivity(MessengerShareActivity_.class, toMessenger).setup().get();
        assertTrue(messenger.isFinishing());
        assertTrue(shadowOf(messenger).getNextStartedActivity().getDataString().contains("com.facebook.orca"));
        assertEquals(0, committed.size());
    }
}
