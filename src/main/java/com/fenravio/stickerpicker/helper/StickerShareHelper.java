/*
 * Shares one sticker with a target app, either by putting it on the clipboard or by handing a
 * local file back to the caller. Each share creates a one-off helper whose startShare first
 * resolves the share mode, either as given or looked up for the package. It then prepares the URL
 * builder and either shares the URL at once or loads the asset file on the pool executor and
 * shares that. Clipboard modes end in onClipboardReady, while file-intent modes end in
 * onShareReady with the file. The mode field can be rewritten during a share when a data URL
 * cannot be built.
 */
package com.fenravio.stickerpicker.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;
import android.view.View;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.fenravio.stickerpicker.data.ChatAppsData.ShareMode;
import com.fenravio.util.Android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StickerShareHelper {

  private final Sticker sticker;

  // A veil shown when loading the local file takes longer than the delay
  private final View veil;

  /**
   * Target app package, possibly null; it selects the share mode and the URL type, and it receives
   * the content URI read grant.
   */
  private final String packageName;
  private final Callback callback;
  private final Context context;

  /**
   * Null until startShare resolves it; shareLocal may switch it to COPY_HTML_LINK_URL as a
   * fallback.
   */
  private ShareMode shareMode;

  /**
   * Set in startShare and read afterwards for both the sticker URL and the data URL mime type, so
   * it must not be used earlier.
   */
  private UrlBuilder builder;

  @UiThread
  public static void shareSticker(
    @NonNull Sticker sticker,
    @Nullable View veil,
    @Nullable String packageName,
    @NonNull Callback callback,
    @NonNull Context context) {

    // With no explicit mode, the mode is derived from the package, including the pre-Jelly Bean
    // downgrade.
    shareSticker(sticker, veil, packageName, callback, context, null);
  }

  @UiThread
  public static void shareSticker(
      @NonNull Sticker sticker,
      @Nullable View veil,
      @Nullable String packageName,
      @NonNull Callback callback,
      @NonNull Context context,
      @Nullable ShareMode shareMode) {

    new StickerShareHelper(sticker,
        veil,
        packageName,
        callback,
        context,
        shareMode).startShare();
  }

  private StickerShareHelper(Sticker sticker, View veil, String packageName, Callback callback,
                             Context context, ShareMode shareMode) {
    this.sticker = sticker;
    this.veil = veil;
    this.packageName = packageName;
    this.callback = callback;
    this.context = context;
    this.shareMode = shareMode;
  }

  private void startShare() {
    // An explicitly passed mode is used as is and skips the downgrade in getShareMode.
    if (shareMode == null) {
      shareMode = getShareMode(packageName);
    }
    builder = Sharing.initUrlBuilder(sticker);
    // The type is set before any fetch, because the asset file, the URL and the mime type all come
    // from this builder.
    Sharing.setTypeForApp(builder, packageName);
    if (shareMode.needsLocal) {
      new AsyncTask<Void, Void, File>() {
        // The Handler is created on the thread that calls startShare, so the veil is shown on that
        // thread's looper; the caller must have a looper.
        private final Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            if (veil != null) {
              veil.setVisibility(View.VISIBLE);
            }
          }
        };
        @Override
        protected File doInBackground(Void... empty) {
          return Fenravio.get().getAssetFile(builder);
        }
        @Override
        protected void onPostExecute(File file) {
          // Removing the pending message means a load under 250 ms never shows the veil; hiding it
          // afterwards covers loads that took longer.
          handler.removeMessages(0);
          if (veil != null) {
            veil.setVisibility(View.INVISIBLE);
          }
          shareLocal(file);
        }
        @Override
        protected void onPreExecute() {
          // For example, a 100 ms load removes the message before it fires, while a 400 ms load
          // shows the veil at 250 ms and hides it at 400 ms.
          handler.sendEmptyMessageDelayed(0, 250L);
        }
      }.executeOnExecutor(Android.FENRAVIO_POOL_EXECUTOR);
    } else {
      shareUrl();
    }
  }

  private void shareUrl() {
    // Only the two URL modes are valid here; every other mode throws.
    switch (shareMode) {
      case COPY_HTML_LINK_URL:
      {
        // The plain-text part is the bare URL, and the HTML part wraps that same URL in an img
        // tag.
        shareAsHtml(stickerUrl(), "<img src=\"" + stickerUrl() + "\"/>");
        break;
      }
      case COPY_TEXT_ONLY: {
        shareAsText(stickerUrl());
        break;
      }
      default:
        throw new IllegalStateException("Unsupported share mode " + shareMode);
    }
  }

  private void shareLocal(File file) {
    switch (shareMode) {
      case COPY_HTML_DATA_URL:
      {
        // Stays null if the file is too large, unreadable, empty or the encoder cannot be created;
        // any of these cases triggers the link fallback below.
        String base64 = null;
        // Store the data url only till 50 000 bytes
        if (file.length() < 50 * 1000) {
          // The 50,000-byte cap applies to the raw file, and base64 grows it by about 4/3, so a
          // 49,999-byte file gives 66,668 characters.
          try (FileInputStream in = new FileInputStream(file)) {
            Base64InputStream encodingBase64InputStream =
                createEncodingBase64InputStream(in);
            if (encodingBase64InputStream != null) {
              BufferedReader r = new BufferedReader(new InputStreamReader(encodingBase64InputStream));
              // NO_WRAP output has no line breaks, so a single readLine returns the whole
              // encoding; an empty file yields null.
              base64 = r.readLine();
            }
          } catch (Throwable t) {
            // File is probably missing, but it's not really relevant anyway
            Log.e("StickerShareHelper", "File is missing", t);
          }
        }
        if (base64 == null) {
          // Fall back to plain html link
          shareMode = ShareMode.COPY_HTML_LINK_URL;
          // The mode field is changed first because shareUrl switches on it.
          shareUrl();
        } else {
          shareAsHtml(stickerUrl(),
              "<img src=\"data:" + builder.type().getMimeType() + ";base64," + base64 + "\"/>");
        }
        break;
      }
      case COPY_CP_URI:
        // Exposes the file as a content URI with read access granted to the target package, rather
        // than a file path.
        shareAsUri(getFileProviderUri(file));
        break;
      // These modes leave building and sending the intent to the caller, which receives the loaded
      // file.
      case SHARE_FILE_INTENT:
      case SHARE_CP_INTENT:
      case SHARE_FILE_BACK_INTENT:
        callback.onShareReady(file);
        break;
      default:
        throw new IllegalStateException("Unsupported share mode " + shareMode);
    }
  }

  @SuppressLint("InlinedApi")
  private Uri getFileProviderUri(File file) {
    // The authority must match a FileProvider declared with the same authority in the app
    // manifest.
    Uri uri = FileProvider.getUriForFile(context, authority(), file);
    context.grantUriPermission(packageName, uri,
        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return uri;
  }

  @NonNull
  private String authority() {
    return context.getPackageName() + ".stickers";
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void shareAsHtml(String text, String html) {
    ClipboardManager cm =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    cm.setPrimaryClip(ClipData.newHtmlText("sticker", text, html));
    callback.onClipboardReady();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void shareAsUri(Uri uri) {
    ClipboardManager cm =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    cm.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "sticker", uri));
    callback.onClipboardReady();
  }

  private void shareAsText(String text) {
    ClipboardManager cm =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    cm.setPrimaryClip(ClipData.newPlainText("sticker", text));
    callback.onClipboardReady();
  }

  private String stickerUrl() {
    return builder.build().toString();
  }

  /**
   * Below API 16, the two HTML modes and the content-URI mode become plain text, since their clip
   * types are unavailable there; other modes are left as looked up.
   */
  private static ShareMode getShareMode(String packageName) {
    ShareMode shareMode = ChatAppsData.getShareMode(packageName);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN &&
        (shareMode == ShareMode.COPY_HTML_DATA_URL ||
         shareMode == ShareMode.COPY_HTML_LINK_URL ||
         shareMode == ShareMode.COPY_CP_URI)) {
      shareMode = ShareMode.COPY_TEXT_ONLY;
    }
    return shareMode;
  }

  /**
   * onClipboardReady follows every clipboard write, while onShareReady gets the file for the
   * intent modes; neither is called from the pool thread.
   */
  public interface Callback {
    void onClipboardReady();
    void onShareReady(File file);
  }

  /**
   * The encoding constructor of Base64InputStream is hidden, so it is
   * looked up by reflection; returns null if that fails.
   */
  private static Base64InputStream createEncodingBase64InputStream(InputStream inputStream) {
    Base64InputStream base64InputStream;
    try {
      // The boolean true selects encoding rather than decoding, and NO_WRAP keeps the result on
      // one line for shareLocal.
      base64InputStream =
          Base64InputStream.class
              .getConstructor(InputStream.class, int.class, boolean.class)
              .newInstance(inputStream, Base64.NO_WRAP, true);
    } catch (Exception e) {
      Log.e("StickerShareHelper", "createEncodingBase64InputStream", e);
      base64InputStream = null;
    }
    return base64InputStream;
  }
}
