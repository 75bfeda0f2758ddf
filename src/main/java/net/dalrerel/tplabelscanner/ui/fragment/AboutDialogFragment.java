/*
 * Shows a title-less about dialog with the app's version name, three image buttons that open
 * external pages, and an OK button that closes it. Each click first reports a fixed triple of
 * strings through Utils.sendEvent and then acts.
 */
package net.dalrerel.tplabelscanner.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.dalrerel.tplabelscanner.BuildConfig;
import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.Utils;

public class AboutDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment, so nothing
     * may be passed in here.
     */
    public AboutDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog's content is set, and onCreateView
        // runs before that happens, so the inflated layout is the only header.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_about, container, false);

        TextView aboutVersion = view.findViewById(R.id.about_version);
        ImageView aboutTwitter = view.findViewById(R.id.about_twitter);
        ImageView aboutFacebook = view.findViewById(R.id.about_facebook);
        ImageView aboutGPlay = view.findViewById(R.id.about_gplay);
        Button dialogOKButton = view.findViewById(R.id.dialog_ok);

        // The event goes out before dismiss(), while the fragment is still attached and
        // getActivity() returns its host.
        dialogOKButton.setOnClickListener((v) -> {
            Utils.sendEvent(getActivity(), "about", "dialog", "dismiss");
            dismiss();
        });

        aboutVersion.setText(BuildConfig.VERSION_NAME);
        // Each link resolves its URL from a string resource and fires ACTION_VIEW, letting the
        // system pick whichever app handles that address.
        aboutTwitter.setOnClickListener((v) -> {
            Utils.sendEvent(getActivity(), "open_contact", "contact", "twitter");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_contacts_twitter))));
        });
        aboutFacebook.setOnClickListener((v) -> {
            Utils.sendEvent(getActivity(), "open_contact", "contact", "facebook");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_contacts_facebook))));
        });
        aboutGPlay.setOnClickListener((v) -> {
            Utils.sendEvent(getActivity(), "open_contact", "contact", "play");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_contacts_gplay))));
        });
        return view;
    }

}
