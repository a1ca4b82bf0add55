/*
 * Exercises SharingService end to end. request registers a share of the first popular sticker and
 * attaches a listener that records onDone. run then builds the generated service and calls
 * onHandleIntent on its own thread, leaving the test thread free to watch and act on the dialogs
 * and toasts it shows. The tests check three outcomes: cancelling the progress dialog ends the
 * share unsuccessfully, a target with no matching activity shows a toast and reports false, and an
 * id never initiated makes onHandleIntent throw.
 */
package com.fenravio.stickerpicker;

import static com.fenravio.library.SdkTestBase.await;
import static com.fenravio.library.SdkTestBase.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.fenravio.library.SdkTestBase.Result;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.stickerpicker.service.SharingService;
import com.fenravio.stickerpicker.service.SharingService_;
import com.fenravio.stickerpicker.service.TargetApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharingServiceTest extends AppTestBase {

    /**
     * onDone runs off the test thread while await reads the list, so a copy-on-write list is used
     * to keep those reads consistent.
     */
    private final List<Boolean> done = new CopyOnWriteArrayList<>();

    private String request(TargetApp target, Activity activity) throws Exception {
        Result<List<Sticker>> popular = new Result<>();
        FenravioApi.get().getPopular(popular);
        // initiateRequest returns the id that the service intent later carries. The listener is
        // attached to that id before run starts the service, so the service can find it.
        String id = SharingService.initiateRequest(result(popular).get(0), "popular", target, false, SharingService.SUFFIX_KBD, null);
        SharingService.setListener(id, new SharingService.Listener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public boolean shareViaCommit(Uri uri, Uri linkUri, String messageText, String mimeType) {
                return false;
            }

            @Override
            public void onDone(boolean successful) {
                done.add(successful);
            }
        });
        return id;
    }

    private Thread run(String id) {
        // The intent is built with the generated builder and carries only the request id.
        Intent intent = SharingService_.intent(context).share(id).get();
        SharingService_ service = Robolectric.buildService(SharingService_.class, intent).create().get();
        // onHandleIntent is called directly on a new thread, which keeps its blocking work off the
        // main looper that the dialog needs.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        return worker;
    }

    @Test
    public void cancellingTheProgressDialogReleasesTheWaitingShare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread worker = run(request(null, activity));
        // While the dialog is showing, the worker is still inside onHandleIntent, waiting.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Drawing your sticker…", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // Cancelling must make the service report onDone(false) exactly once and return, which
        // lets join finish.
        dialog.cancel();
        await(() -> done.equals(List.of(false)));
        worker.join();
    }

    @Test
    public void noAppForTheIntentIsToldAndUnknownRequestsThrow() throws Exception {
        // With activity checking on, starting an activity that nothing resolves fails, which is
        // the case the service must report.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // There is no activity and no dialog here. join waits for the whole run before the toast
        // is read.
        run(request(new TargetApp("com.example.none", null), null)).join();
        await(() -> done.equals(List.of(false)));
        assertEquals("No application can take this sticker.", ShadowToast.getTextOfLatestToast());

        Intent unknown = SharingService_.intent(context).share("unknown").get();
        SharingService_ service = Robolectric.buildService(SharingService_.class, unknown).create().get();
        // The id was never initiated. The exception's message must name it.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> service.onHandleIntent(unknown)).getMessage().contains("unknown"));
    }
}
