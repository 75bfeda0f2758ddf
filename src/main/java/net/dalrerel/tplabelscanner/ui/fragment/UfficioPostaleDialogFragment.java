/*
 * Shows one post office's details in a title-less dialog, with buttons to open its location in a
 * map app or to dial its number. The PostOffice arrives as a Serializable under one bundle key
 * through setArguments and is written back in onSaveInstanceState. When the fragment is rebuilt,
 * onCreateView reads it again, so the field is filled before any view uses it. Callers must supply
 * the arguments before the dialog is shown, because onCreateView reads the field's getters
 * directly.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.Utils;
import net.dalrerel.tplabelscanner.data.entity.PostOffice;

public class UfficioPostaleDialogFragment extends DialogFragment {

    /**
     * The same key is used for the creation arguments and for the saved instance state.
     */
    public static final String bundleParamUfficioPostale = "bundleParamUfficioPostale";

    private PostOffice ufficioPostale;

    public UfficioPostaleDialogFragment() {
    }

    /**
     * Overriding setArguments copies the post office into the field as soon as a caller passes the
     * bundle. A null bundle, or one without the key, leaves the field as it was.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null && args.containsKey(bundleParamUfficioPostale)) {
            ufficioPostale = (PostOffice) args.getSerializable(bundleParamUfficioPostale);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field itself rather than relying on the arguments, so that onCreateView can
        // restore it after recreation.
        outState.putSerializable(bundleParamUfficioPostale, ufficioPostale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // When saved state is present it wins over whatever setArguments put in the field.
        if (savedInstanceState != null) {
            ufficioPostale = (PostOffice) savedInstanceState.getSerializable(bundleParamUfficioPostale);
        }

        View view = inflater.inflate(R.layout.fragment_dialog_ufficio_postale, container, false);

        TextView dialogTipo = view.findViewById(R.id.dialog_tipo);
        TextView dialogNome = view.findViewById(R.id.dialog_nome);
        TextView dialogIndirizzo = view.findViewById(R.id.dialog_indirizzo);
        TextView dialogCitta = view.findViewById(R.id.dialog_citta);
        TextView dialogTel = view.findViewById(R.id.dialog_tel);
        TextView dialogFax = view.findViewById(R.id.dialog_fax);
        Button dialogMappaButton = view.findViewById(R.id.dialog_mappa);
        Button dialogChiamaButton = view.findViewById(R.id.dialog_chiama);

        dialogTipo.setText(ufficioPostale.getTipo());
        dialogNome.setText(ufficioPostale.getDescrizione());
        dialogIndirizzo.setText(ufficioPostale.getIndirizzo());
        // The values fill the dialog_indirizzo format placeholders in the order CAP, comune,
        // provincia. The telephone and fax formats below take the prefix first and then the
        // number.
        dialogCitta.setText(String.format(getString(R.string.dialog_indirizzo),
                ufficioPostale.getCap(), ufficioPostale.getComune(), ufficioPostale.getProvincia()));
        dialogTel.setText(String.format(getString(R.string.dialog_telefono), ufficioPostale.getPrefisso(), ufficioPostale.getTel()));
        dialogFax.setText(String.format(getString(R.string.dialog_fax), ufficioPostale.getPrefisso(), ufficioPostale.getFax()));

        dialogMappaButton.setOnClickListener((v) -> {
            // Builds a geo URI such as "geo:41.9,12.5?z=12&q=...". The coordinates place the pin,
            // z is the zoom level and the address text lets map apps search when they ignore the
            // coordinates. The builder holds the query alone: appended to the opaque URI that
            // Uri.parse gives, the query would drop the coordinates.
            Uri.Builder uriBuilder = new Uri.Builder()
                    .appendQueryParameter("z", "12")
                    .appendQueryParameter("q", ufficioPostale.getIndirizzo() + " " + ufficioPostale.getCap() +
                            " " + ufficioPostale.getComune() + " " + ufficioPostale.getProvincia());
            // Because the builder has no scheme or path, its string is just the encoded query,
            // starting with "?". The spaces in the address are percent-encoded by
            // appendQueryParameter, and the query is glued straight after the "lat,lng" pair.
            Uri geoUri = Uri.parse("geo:" + ufficioPostale.getLat() + "," + ufficioPostale.getLng() + uriBuilder);
            Utils.sendEvent(getActivity(), "open_post_office_map", "url", geoUri.toString());
            // createChooser shows the app picker on every tap, titled with the dialog_mappa
            // string, instead of going straight to a default map app.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, geoUri),
                    getString(R.string.dialog_mappa)));
        });

        dialogChiamaButton.setOnClickListener((v) -> {
            // Prefix and number are joined with no separator; for example, prefix "06" and number
            // "1234567" give "tel:061234567". ACTION_DIAL only opens the dialer prefilled with
            // that number and does not place the call.
            String url = Uri.parse("tel:" + ufficioPostale.getPrefisso() + ufficioPostale.getTel()).toString();
            Utils.sendEvent(getActivity(), "open_post_office_phone", "url", url);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        });

        return view;
    }
}
