package com.fenravio.stickerpicker;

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
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenravio.library.FenravioLog;
import com.fenravio.stickerpicker.capability.AppInviteClient;
import com.fenravio.stickerpicker.capability.Feedback;
import com.fenravio.ui.packs.PackDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest extends AppTestBase {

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
        assertEquals(0, remindersAfterUpdate(TimeUnit.HOURS.toMillis(20)));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(new InputMethodInfo(context.getPackageName(), "StickerKeyboard", "Stickers", null)));
        assertEquals(0, remindersAfterUpdate(twoDays));

        shadowOf(imm).setEnabledInputMethodInfoList(List.of());
        assertEquals(1, remindersAfterUpdate(twoDays));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, tap.getAction());
        assertEquals(0, remindersAfterUpdate(twoDays));
    }

    @Test
    public void feedbackIsMailedWhereAMailAppIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new Feedback(activity).canSend());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        Feedback feedback = new Feedback(activity);
        assertTrue(feedback.canSend());
        feedback.send();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"feedback@stickers.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sticker Keyboard feedback", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tell us"));
    }

    private FragmentActivity launchedWith(String link) {
        return Robolectric.buildActivity(FragmentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void invitationsLinkToPacksAndOpenThem() {
        FragmentActivity invited = launchedWith("https://invite.stickers.example/42");
        AppInviteClient client = new AppInviteClient(invited);
        Intent opened = shadowOf(invited).getNextStartedActivity();
        assertEquals(PackDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getIntExtra("packId", 0));
        FragmentActivity notAPack = launchedWith("https://invite.stickers.example/cats");
        new AppInviteClient(notAPack);
        assertNull(shadowOf(notAPack).getNextStartedActivity());

        assertTrue(client.canSend());
        assertEquals(Uri.parse("https://invite.stickers.example/7"), client.intent("sticker_pack_7").getParcelableExtra("deepLink"));
        assertFalse(client.intent("popular").hasExtra("deepLink"));
        List<String> log = new ArrayList<>();
        FenravioLog.registerDelegate((priority, tag, msg) -> log.add(msg));
        client.processResult(Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        FenravioLog.registerDelegate(null);
        assertTrue(log.get(0), log.get(0).endsWith("[a, b]"));
    }
}
