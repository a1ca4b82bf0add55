/*
 * Makes the sticker picker the keyboard's input view and shares each picked sticker into the
 * editor being typed in. A pick opens a share request on SharingService for the editor's package
 * and the content types it accepts. A listener is registered under that request's id, and only
 * then is the sharing service started with the id. The listener commits the sticker into the
 * editor through the current InputConnection.
 */
package com.fenravio.stickerpicker;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.FrameLayout;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.service.SharingService;
import com.fenravio.stickerpicker.service.SharingService_;
import com.fenravio.stickerpicker.service.TargetApp;
import com.fenravio.stickerpicker.ui.activity.GalleryActivity;
import com.fenravio.ui.picker.PickerCallback;
import com.fenravio.ui.picker.PickerView;

import java.io.File;

/**
 * The keyboard: its input view is the sticker picker, and a picked sticker is shared into the app
 * being typed in, committed into the editor when it takes the sticker's type.
 */
public class StickerKeyboard extends InputMethodService implements PickerCallback {

    /**
     * Set each time an input view is built, to the picker inside it.
     */
    private PickerView picker;

    @Override
    public View onCreateInputView() {
        // In a frame of its own, the picker keeps the layout's height.
        ViewGroup frame = (ViewGroup) getLayoutInflater().inflate(R.layout.keyboard, new FrameLayout(this));
        // inflate with a root attaches the layout to the new frame and returns the frame, so child
        // 0 is the layout's own root, which must be a PickerView or the cast fails.
        picker = (PickerView) frame.getChildAt(0);
        // Picks and gallery taps come back to this service.
        picker.setPickerCallback(this);
        return frame;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // restarting is true when input restarts in the same editor, so each editor is logged once
        // per start.
        if (!restarting) {
            Sharing.logKeyboard(attribute.packageName, attribute.contentMimeTypes);
        }
    }

    @Override
    public void onStickerSelected(final Sticker sticker, String origin) {
        EditorInfo editor = getCurrentInputEditorInfo();
        // A keyboard knows only the editor's package, so the target app has no activity name.
        String id = SharingService.initiateRequest(sticker, origin, new TargetApp(editor.packageName, null),
                false, SharingService.SUFFIX_KBD, editor.contentMimeTypes);
        // Registered under the request's id before the service is started with that id.
        SharingService.setListener(id, new SharingService.Listener() {
            @Override
            public Activity getActivity() {
                // The keyboard is a service and has no activity to give.
                return null;
            }

            @Override
            public boolean shareViaCommit(Uri uri, Uri linkUri, String messageText, String mimeType) {
                InputConnection connection = getCurrentInputConnection();
                // With no editor bound, the share reports failure.
                if (connection == null) {
                    return false;
                }
                // The editor's app reads the content through the app's FileProvider.
                Uri content = "file".equals(uri.getScheme())
                        ? FileProvider.getUriForFile(StickerKeyboard.this, getPackageName() + ".stickers", new File(uri.getPath()))
                        : uri;
                // The clip carries the one MIME type chosen for the share, and linkUri goes along
                // as the content's link.
                InputContentInfo info = new InputContentInfo(content,
                        new ClipDescription(sticker.toString(), new String[]{mimeType}), linkUri);
                // The flag grants the editor's app read access to the content URI; the result is
                // whether the editor took the content.
                return connection.commitContent(info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
            }

            @Override
            public void onDone(boolean successful) {
                FenravioLog.i("Shared " + sticker + ": " + successful);
            }
        });
        // Starts the share only after its listener is in place.
        SharingService_.intent(this).share(id).start();
    }

    /**
     * Opens the app's pack gallery.
     */
    @Override
    public void onGalleryClicked() {
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
