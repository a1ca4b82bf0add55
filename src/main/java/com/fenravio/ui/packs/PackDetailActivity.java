/*
 * Shows one pack, given by id, and lets the user add it or remove it. Two requests run at once:
 * all packs, from which this pack is picked, and the user's packs. The action button is enabled
 * only once both have arrived, whichever comes first. A toggle disables the button and sends an
 * add or a delete. The returned list then decides which of PickerPreferences' last-added or
 * last-removed marks is stored and the button's new label.
 */
package com.fenravio.ui.packs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.PickerPreferences;
import com.fenravio.ui.picker.StickerGridAdapter;

import java.util.List;

/**
 * A pack's screen: its logo, name and stickers, and a button that adds it for the user or
 * removes it.
 */
public class PackDetailActivity extends Activity {

    private static final String EXTRA_PACK_ID = "packId";
    /**
     * Origin reported for both view tracking and add or remove requests.
     */
    private static final String ORIGIN = InsertionOrigin.Name.gallery_details.toString();

    private int packId;
    /**
     * Null until the pack list arrives with a pack of this id.
     */
    private Pack pack;
    /**
     * Null until the user's packs arrive, and replaced by each add or remove response.
     */
    private UserStickerPacks userPacks;
    private Button action;
    private PickerPreferences preferences;

    public static Intent createIntent(Context context, int packId) {
        return new Intent(context, PackDetailActivity.class).putExtra(EXTRA_PACK_ID, packId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenravio_pack_detail);
        // -1 when the intent carries no id.
        packId = getIntent().getIntExtra(EXTRA_PACK_ID, -1);
        preferences = new PickerPreferences(this);
        action = findViewById(R.id.pack_detail_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        FenravioApi.get().getPacks(new ErrorLoggingCallback<List<Pack>>() {
            @Override
            public void success(List<Pack> packs) {
                for (Pack p : packs) {
                    // The loop does not stop at a match, so if ids repeat, the last matching pack
                    // is the one shown.
                    if (p.id == packId) {
                        show(p);
                    }
                }
            }
        });
        // May arrive before or after the pack list; updateAction copes with either order.
        FenravioApi.get().getUserPacks(new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks packs) {
                userPacks = packs;
                updateAction();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to the screen counts again.
        Fenravio.get().trackPackView(packId, ORIGIN);
    }

    private void show(Pack pack) {
        this.pack = pack;
        ((TextView) findViewById(R.id.pack_detail_name)).setText(pack.name);
        Fenravio.get().loadPackLogoAsset(pack, findViewById(R.id.pack_detail_logo), StickerSize.LARGE, null, true);
        ((GridView) findViewById(R.id.pack_detail_stickers)).setAdapter(new StickerGridAdapter(pack.stickers, null));
        updateAction();
    }

    /**
     * Needs userPacks to be set; it is only called after userPacks arrives or while the button is
     * enabled. Returns null when the user lacks this pack.
     */
    private UserPack userPack() {
        for (UserPack userPack : userPacks.userPacks) {
            if (userPack.pack.id == packId) {
                return userPack;
            }
        }
        return null;
    }

    private void updateAction() {
        // For example, with the pack shown but the user's packs still loading, the button stays
        // disabled.
        action.setEnabled(pack != null && userPacks != null);
        if (userPacks != null) {
            // The label says add when the user lacks the pack, and remove when they have it.
            action.setText(userPack() == null ? R.string.fenravio_pack_add : R.string.fenravio_pack_remove);
        }
    }

    private void toggle() {
        // Stays disabled until the response, so a second tap cannot send a second request.
        action.setEnabled(false);
        ErrorLoggingCallback<UserStickerPacks> done = new ErrorLoggingCallback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks packs) {
                userPacks = packs;
                // The new list decides which mark is kept: after a successful add the pack is in
                // it, so lastPackAdded is stored.
                if (userPack() != null) {
                    preferences.lastPackAdded(packId);
                } else {
                    preferences.lastPackRemoved(packId);
                }
                updateAction();
            }

            @Override
            public void failure(RuntimeException error) {
                // userPacks is unchanged on failure, so updateAction re-enables the button with
                // its old label.
                super.failure(error);
                updateAction();
            }
        };
        // Add or delete is chosen from the list as it stands before the request.
        UserPack userPack = userPack();
        if (userPack == null) {
            // pack is set here, since the button is enabled only once the pack is shown.
            FenravioApi.get().addPackForUser(pack, ORIGIN, done);
        } else {
            FenravioApi.get().deleteUserPack(userPack, ORIGIN, done);
        }
    }
}
