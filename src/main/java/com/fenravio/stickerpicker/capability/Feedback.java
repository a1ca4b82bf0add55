/*
 * Builds a prefilled feedback email intent once from string resources and lets callers check that
 * an email app can handle it before starting it.
 */
package com.fenravio.stickerpicker.capability;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.fenravio.stickerpicker.R;

public class Feedback {
    private final Intent emailIntent;
    private final Context context;

    public Feedback(Context context) {
        this.context = context;

        final Resources res = context.getResources();
        // ACTION_SENDTO with a bare mailto: uri limits the handlers to email apps, and the
        // recipient, subject and body all come from resources.
        emailIntent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{res.getString(R.string.feedback_recipient)})
                .putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.feedback_subject))
                .putExtra(Intent.EXTRA_TEXT, res.getString(R.string.feedback_body));
    }

    /**
     * Check this before send, because starting the intent with no matching app makes startActivity
     * throw ActivityNotFoundException.
     */
    public boolean canSend() {
        return emailIntent.resolveActivity(context.getPackageManager()) != null;
    }

    public void send() {
        context.startActivity(emailIntent);
    }
}
