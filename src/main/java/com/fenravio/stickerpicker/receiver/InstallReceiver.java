/*
 * Reminds users, once, to enable the keyboard if they installed the app more than a day ago and
 * still have not enabled it. On each broadcast, the receiver compares the time since first install
 * with one day and reads a stored marker version. If both checks pass and the keyboard is off, it
 * stores the marker and posts a notification that opens keyboard setup. While the keyboard is
 * enabled nothing is stored, so the check is repeated on later broadcasts.
 */
package com.fenravio.stickerpicker.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.fenravio.library.FenravioLog;
import com.fenravio.stickerpicker.R;
import com.fenravio.stickerpicker.capability.Keyboard;
import com.fenravio.stickerpicker.helper.Prefs_;

import java.util.concurrent.TimeUnit;

/**
 * Reminds users who installed more than a day ago and have not
 * enabled the keyboard to enable it.
 */
public class InstallReceiver extends BroadcastReceiver {

  /**
   * Marker stored in prefs: the reminder can appear only while the stored value is below this
   * number.
   */
  private static final int FENRAVIO_VERSION_JELLY_BEAN_FIX = 40;

  Prefs_ prefs;


  @Override
  public void onReceive(Context context, Intent intent) {
    FenravioLog.d("InstallReceiver: InstallReceiver " + intent);
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      long currTime = System.currentTimeMillis();
      // Milliseconds since first install; for example, 30 hours gives 108,000,000, which exceeds
      // the one-day threshold of 86,400,000.
      long firstInstalledSince = currTime - info.firstInstallTime;
      int showedUpgrade = prefs.showedUpgradeVersion().get();
      boolean imeEnabled = Keyboard.isEnabled(context);
      FenravioLog.d("InstallReceiver: First installed since " + TimeUnit.MILLISECONDS.toDays(firstInstalledSince) + " days");
      FenravioLog.d("InstallReceiver: Showed upgrade for version " + showedUpgrade + " current " + FENRAVIO_VERSION_JELLY_BEAN_FIX);
      FenravioLog.d("InstallReceiver: Keyboard enabled " + imeEnabled);
      if (firstInstalledSince > TimeUnit.DAYS.toMillis(1) && showedUpgrade < FENRAVIO_VERSION_JELLY_BEAN_FIX) {
        if (!imeEnabled) {
          // Stored before the notification is built, so a failure while building or posting still
          // prevents a retry.
          prefs.showedUpgradeVersion().put(FENRAVIO_VERSION_JELLY_BEAN_FIX);
          NotificationCompat.Builder builder =
              new NotificationCompat.Builder(context)
                  .setTicker(context.getText(R.string.upgrade_title))
                  .setLocalOnly(true)
                  .setContentTitle(context.getText(R.string.upgrade_title))
                  .setContentText(context.getText(R.string.upgrade_subtitle))
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getText(R.string.upgrade_subtitle)))
                  .setSmallIcon(R.drawable.upgrade_notification)
                  .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                  .setAutoCancel(true)
                  .setContentIntent(PendingIntent.getActivity(context, 0,
                      Keyboard.setupIntent(context), 0));

          // The notification id is the title's resource id, so posting again would replace the
          // earlier notification instead of adding a second one.
          NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          // Builds the notification and issues it.
          notificationManager.notify(R.string.upgrade_title, builder.build());
        }
      }
    } catch (Throwable t) {
      // Any failure, such as missing package info or unset prefs, is logged here and swallowed
      // instead of crashing the receiver.
      FenravioLog.d("InstallReceiver: onReceive " + intent, t);

    }
  }


}
