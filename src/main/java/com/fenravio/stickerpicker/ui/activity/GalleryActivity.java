/*
 * Shows the gallery screen. It wires the invite and feedback buttons, and fills a list of packs
 * once FenravioApi returns them; tapping a row opens that pack's screen by its id. Each resume
 * shows each of the two buttons only while its client can send. The invite screen's result comes
 * back through onActivityResult under REQUEST_INVITE and is handed to the invite client.
 */
package com.fenravio.stickerpicker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.stickerpicker.R;
import com.fenravio.stickerpicker.capability.AppInviteClient;
import com.fenravio.stickerpicker.capability.Feedback;
import com.fenravio.ui.packs.PackDetailActivity;

import java.util.List;

/**
 * The app's screen: every pack of the server, each opening its pack screen, and invites and
 * feedback where they can be sent. Launched with an invitation's link, it opens the linked pack.
 */
public class GalleryActivity extends FragmentActivity {

    /**
     * Matches the invite screen's result in onActivityResult.
     */
    private static final int REQUEST_INVITE = 1;

    private AppInviteClient appInviteClient;
    private Feedback feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        // Both clients are kept so onResume can check them again and the invite result can be
        // handed back.
        appInviteClient = new AppInviteClient(this);
        feedback = new Feedback(this);
        findViewById(R.id.gallery_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so the invite client can process what the invite screen
                // returns.
                startActivityForResult(appInviteClient.intent(InsertionOrigin.Name.gallery_home.toString()), REQUEST_INVITE);
            }
        });
        findViewById(R.id.gallery_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback.send();
            }
        });
        // Final so the pack callback can set its adapter later; the list stays empty until the
        // packs arrive.
        final ListView list = findViewById(R.id.gallery_packs);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold Pack items, since the adapter below is built from the fetched list.
                Pack pack = (Pack) parent.getItemAtPosition(position);
                startActivity(PackDetailActivity.createIntent(GalleryActivity.this, pack.id));
            }
        });
        // Packs load asynchronously, so the rows appear only once success runs.
        FenravioApi.get().getPacks(new ErrorLoggingCallback<List<Pack>>() {
            @Override
            public void success(List<Pack> packs) {
                // The layout passed here is not used for the rows, because getView inflates and
                // fills each row itself.
                list.setAdapter(new ArrayAdapter<Pack>(GalleryActivity.this, R.layout.gallery_pack, packs) {
                    @Override
                    public View getView(int position, View view, ViewGroup parent) {
                        // Reuses a recycled row when the list offers one, and inflates a new one
                        // otherwise.
                        if (view == null) {
                            view = getLayoutInflater().inflate(R.layout.gallery_pack, parent, false);
                        }
                        Pack pack = getItem(position);
                        ((TextView) view.findViewById(R.id.gallery_pack_name)).setText(pack.name);
                        // Each row's logo is loaded in the large size into its logo view.
                        Fenravio.get().loadPackLogoAsset(pack, view.findViewById(R.id.gallery_pack_logo), StickerSize.LARGE, null, true);
                        return view;
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offered only while they can be sent.
        findViewById(R.id.gallery_invite).setVisibility(appInviteClient.canSend() ? View.VISIBLE : View.GONE);
        // Same rule for feedback.
        findViewById(R.id.gallery_feedback).setVisibility(feedback.canSend() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invite request's result goes to the invite client.
        if (requestCode == REQUEST_INVITE) {
            appInviteClient.processResult(resultCode, data);
        }
    }
}
