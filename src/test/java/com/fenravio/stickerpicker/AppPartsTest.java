/*
 * Tests app behaviour outside the keyboard: the reminder posted when the package is replaced, and
 * how GalleryActivity handles launch, invite and feedback actions and invite links. AppTestBase
 * starts the server once per class, before the app starts, so the app's own start initializes the
 * SDK against it.
 */
package com.fenravio.stickerpicker;

import static com.fenravio.library.SdkTestBase.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravio.library.FenravioLog;
import com.fenravio.stickerpicker.capability.AppInviteClient;
import com.fenravio.stickerpicker.ui.activity.GalleryActivity;
import com.fenravio.ui.packs.PackDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest extends AppTestBase {

    /**
     * Clears notifications, backdates firstInstallTime, broadcasts ACTION_MY_PACKAGE_REPLACED and
     * idles the main looper so the receiver runs. It returns the number of notifications then
     * posted.
     */
    private int remindersAfterUpdate(long installedMillisAgo) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - installedMillisAgo;
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).size();
    }

    @Test
    public void aDayAfterInstallOneReminderOpensTheKeyboardSettings() {
        long twoDays = TimeUnit.DAYS.toMillis(2);
        // Twenty hours after install no reminder is posted.
        assertEquals(0, remindersAfterUpdate(TimeUnit.HOURS.toMillis(20)));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Two days after install, with the app's own input method enabled, there is still no
        // reminder.
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(new InputMethodInfo(context.getPackageName(), "StickerKeyboard", "Stickers", null)));
        assertEquals(0, remindersAfterUpdate(twoDays));

        shadowOf(imm).setEnabledInputMethodInfoList(List.of());
        // With no input method enabled, one reminder appears, and tapping it opens the input
        // method settings.
        assertEquals(1, remindersAfterUpdate(twoDays));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, tap.getAction());
        // Another update in the same state posts nothing, so the reminder appears only once.
        assertEquals(0, remindersAfterUpdate(twoDays));
    }

    private ActivityController<GalleryActivity> launched(Intent intent) {
        // Each intent must first resolve to GalleryActivity through the package manager, so the
        // manifest's intent filters are checked as well as the activity.
        assertEquals(GalleryActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    @Test
    public void theGalleryOpensPacksInvitationLinksInvitesAndMailsFeedback() throws Exception {
        ActivityController<GalleryActivity> launch = launched(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        GalleryActivity gallery = launch.get();
        ListView packs = (ListView) gallery.findViewById(R.id.gallery_packs);
        // Waits for three packs and three row views, since clicking and reading rows needs views
        // that exist.
        await(() -> packs.getCount() == 3 && packs.getChildCount() == 3);
        assertEquals("Food", ((TextView) packs.getChildAt(2).findViewById(R.id.gallery_pack_name)).getText().toString());
        // Clicking the third row, Food, starts an activity with packId 3.
        shadowOf(packs).performItemClick(2);
        assertEquals(3, shadowOf(gallery).getNextStartedActivity().getIntExtra("packId", 0));

        gallery.findViewById(R.id.gallery_invite).performClick();
        Intent invite = shadowOf(gallery).getNextStartedActivity();
        // The gallery's invite carries no deepLink, but an invite for origin sticker_pack_7 links
        // to the invite address ending in 7.
        assertFalse(invite.hasExtra("deepLink"));
        assertEquals(Uri.parse("https://invite.stickers.example/7"), new AppInviteClient(gallery).intent("sticker_pack_7").getParcelableExtra("deepLink"));
        List<String> log = new ArrayList<>();
        FenravioLog.registerDelegate((priority, tag, msg) -> log.add(msg));
        // A RESULT_OK with two invitation ids must lead to a first log message ending in "[a, b]".
        shadowOf(gallery).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        FenravioLog.registerDelegate(null);
        assertTrue(log.get(0), log.get(0).endsWith("[a, b]"));

        // The feedback button is hidden while nothing handles mailto. After a mail app is
        // registered and the activity is paused and resumed, clicking it sends to the feedback
        // address with text starting "Tell us".
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_feedback).getVisibility());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        launch.pause().resume();
        gallery.findViewById(R.id.gallery_feedback).performClick();
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertArrayEquals(new String[]{"feedback@stickers.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tell us"));

        // An invite link ending in a number opens PackDetailActivity with that packId, 42. A link
        // ending in "abc" starts nothing.
        Intent opened = shadowOf(launched(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.stickers.example/42"))).get()).getNextStartedActivity();
        assertEquals(PackDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getIntExtra("packId", 0));
        assertNull(shadowOf(launched(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.stickers.example/abc"))).get()).getNextStartedActivity());
    }
}
