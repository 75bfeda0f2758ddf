/*
 * Shows a decoded TPLabel as a list of rows and acts on taps on them. If the preferences allow,
 * onCreate starts two background tasks. One fills in missing sender and recipient towns from their
 * CAP, the other finds the post office for the label's frazionario, and both write into the shared
 * label and refresh the adapter. The label is saved with those additions, so after recreation a
 * lookup that succeeded does not run again. Rows open the product or tracking page in a Custom
 * Tab, the sender or recipient in a map app, or a post office dialog. A Chrome connection made in
 * onCreate prefetches the two pages and is released in onDestroy.
 */
package net.dalrerel.tplabelscanner.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.Utils;
import net.dalrerel.tplabelscanner.data.adapter.ResultAdapter;
import net.dalrerel.tplabelscanner.data.entity.PostOffice;
import net.dalrerel.tplabelscanner.data.entity.PostalCode;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.DividerItemDecoration;
import net.dalrerel.tplabelscanner.ui.fragment.UfficioPostaleDialogFragment;
import net.dalrerel.tplabelscanner.ws.PostOfficeFinder;
import net.dalrerel.tplabelscanner.ws.PostalCodeLookup;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key for the label both in the launching Intent and in the saved instance state.
     */
    public static final String kBundleParamLabel = "label";
    private TPLabel label = null;
    private POFinderAsyncTask poFinderAsyncTask;
    /**
     * Set when the user taps the post office row before the office is known; POFinderAsyncTask
     * opens the dialog and clears the flag once an office is found.
     */
    private boolean showAfterFetch;
    private CustomTabsIntent customTabsIntent;
    private CustomTabsServiceConnection customTabsServiceConnection;

    private ResultAdapter dataAdapter = null;

    private AddressDecodeAsyncTask addressDecodeAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        final RecyclerView recyclerView = findViewById(android.R.id.list);

        if (savedInstanceState != null) {
            // Saved state wins over the Intent, because it holds the label with towns or post
            // office already filled in by earlier lookups.
            label = (TPLabel) savedInstanceState.get(kBundleParamLabel);
        } else {
            label = (TPLabel) getIntent().getExtras().get(kBundleParamLabel);
        }

        // The adapter reads rows from this same label object, which the background tasks change in
        // place; notifyDataSetChanged then shows their additions.
        dataAdapter = new ResultAdapter(this, label);
        dataAdapter.setOnItemClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The list's size does not depend on its contents, so item changes do not trigger a
        // relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(dataAdapter);

        // Both switches are read from preferences under these keys; when one is off, the matching
        // lookup does not start here.
        final boolean decodeCapEnabled = Utils.getBooleanValue(getString(R.string.preference_key_decode_cap));
        final boolean findPOEnabled    = Utils.getBooleanValue(getString(R.string.preference_key_find_up));

        // Decodifica i CAP di mittente e destinatario in background
        if (decodeCapEnabled && (label.getPaeseMittente() == null
                || label.getCapDestinatario() != null && label.getPaeseDestinatario() == null)) {
            // Starts while the sender town, or the town of a recipient CAP, is unknown.
            addressDecodeAsyncTask = new AddressDecodeAsyncTask();
            addressDecodeAsyncTask.execute();
        }

        // Richiedi le informazioni sull'ufficio postale in background
        if (findPOEnabled && label.getPostOffice() == null) {
            poFinderAsyncTask = new POFinderAsyncTask();
            // AsyncTask.execute runs tasks one at a time on a shared background thread, so this
            // lookup starts only after the address task finishes.
            poFinderAsyncTask.execute();
        }

        final CustomTabColorSchemeParams customTabColorSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(getResources().getColor(R.color.azzurro_chiaro))
                .build();
        // Reused for every product and tracking link opened from onClick.
        customTabsIntent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(customTabColorSchemeParams)
                .build();

        // Binds only to the Chrome package. On connection it warms up the browser and prefetches
        // the pages the user is likely to open. The connection is released in onDestroy.
        customTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                final Uri productUrl = getProductUrl();
                Utils.sendEvent(ResultActivity.this, "browser_warmup", "url", productUrl.toString());

                // Prefetch resources
                customTabsClient.warmup(0);
                final CustomTabsSession customTabsSession = customTabsClient.newSession(new CustomTabsCallback());
                final Bundle otherUrls = new Bundle();
                otherUrls.putParcelable(CustomTabsService.KEY_URL, productUrl);

                // The tracking page is hinted as the most likely URL and the product page as a
                // further candidate in the extra bundle list.
                customTabsSession.mayLaunchUrl(getTrackingUrl(), null, Collections.singletonList(otherUrls));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // Launching Custom Tabs does not depend on this connection; without it only the warmup and
        // prefetching are lost.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", customTabsServiceConnection);
    }

    @Override
    protected void onDestroy() {
        // Whether or not the bind succeeded, the connection is to be unbound.
        unbindService(customTabsServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the label as it stands now, including anything the background tasks have found.
        outState.putSerializable(kBundleParamLabel, label);
    }

    @Override
    public void onClick(View view) {

        // The tag is read as the adapter position. The item id at that position, the row's title
        // string, is compared with R.string values to choose the action.
        final Integer itemPosition = (Integer) view.getTag();
        final long clickedItemIdentifier = dataAdapter.getItemId(itemPosition);

        // The long id is compared with int resource ids, which Java widens to long.
        if (clickedItemIdentifier == R.string.result_product) {
            final Uri productUrl = getProductUrl();
            Utils.sendEvent(this, "open_product_url", "url", productUrl.toString());
            customTabsIntent.launchUrl(this, productUrl);

        } else if(clickedItemIdentifier == R.string.result_recipient) {
            // A geo:0,0 URI with q asks the map app to search for the text rather than show fixed
            // coordinates. The builder holds the query alone: appended to the opaque URI that
            // Uri.parse gives, the query would drop the 0,0.
            final Uri.Builder uriBuilder = new Uri.Builder();

            if (label.getPaeseDestinatario() != null && label.getProvinciaDestinatario() != null) {
                // With town and province known the query is CAP, town, province and country
                // separated by spaces; otherwise, for CAP 00144 and country IT, the fallback below
                // gives geo:0,0?q=00144%20IT.
                uriBuilder.appendQueryParameter("q", label.getCapDestinatario() + " " + label.getPaeseDestinatario() + " " + label.getProvinciaDestinatario() + " " + label.getNazioneDestinatario());
            } else {
                uriBuilder.appendQueryParameter("q", label.getCapDestinatario() + " " + label.getNazioneDestinatario());
            }

            final Uri geoLocation = Uri.parse("geo:0,0" + uriBuilder);
            Utils.sendEvent(this, "open_address_url", "url", geoLocation.toString());

            final Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
            // A chooser is always shown, titled with the row's title, instead of opening a default
            // map app directly.
            startActivity(Intent.createChooser(intent, getString(R.string.result_recipient)));

        } else if(clickedItemIdentifier == R.string.result_sender) {
            final Uri.Builder uriBuilder = new Uri.Builder();

            // Same query rules as for the recipient, built from the sender's fields.
            if (label.getPaeseMittente() != null && label.getProvinciaMittente() != null) {
                uriBuilder.appendQueryParameter("q", label.getCapMittente() + " " + label.getPaeseMittente() + " " + label.getProvinciaMittente() + " " + label.getNazioneMittente());
            } else  {
                uriBuilder.appendQueryParameter("q", label.getCapMittente() + " " + label.getNazioneMittente());
            }

            final Uri geoLocation = Uri.parse("geo:0,0" + uriBuilder);
            Utils.sendEvent(this, "open_address_url", "url", geoLocation.toString());

            final Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
            startActivity(Intent.createChooser(intent, getString(R.string.result_sender)));

        } else if (clickedItemIdentifier == R.string.result_fractional) {
            if (label.getPostOffice() == null) {
                // A new lookup starts when there is none or the previous one has finished without
                // a result. A tap while one runs opens the dialog when it finds the office.
                showAfterFetch = true;
                if (poFinderAsyncTask == null || poFinderAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    poFinderAsyncTask = new POFinderAsyncTask();
                    poFinderAsyncTask.execute();
                }
            } else {
                // The office is already known, from the startup lookup or one started by a tap, so
                // the dialog opens at once.
                showUfficioPostaleDialog();
            }

        } else if (clickedItemIdentifier == R.string.result_tracking) {
            final Uri trackingUri = getTrackingUrl();
            Utils.sendEvent(this, "open_tracking_url", "url", trackingUri.toString());
            customTabsIntent.launchUrl(this, trackingUri);
        }
    }

    /**
     * Hands the label's post office to UfficioPostaleDialogFragment as a serialized argument and
     * shows it without a container view.
     */
    private void showUfficioPostaleDialog() {
        Utils.sendEvent(this, "post_office", "dialog", "show");
        Bundle bundle = new Bundle();
        bundle.putSerializable(UfficioPostaleDialogFragment.bundleParamUfficioPostale, label.getPostOffice());
        final UfficioPostaleDialogFragment ufficioPostaleDialog = new UfficioPostaleDialogFragment();
        ufficioPostaleDialog.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(ufficioPostaleDialog, "ufficio_postale_dialog" )
                .commitAllowingStateLoss();
    }

    private Uri getProductUrl() {
        // The product stores its URL as a string resource id, resolved here.
        return Uri.parse(getString(label.getProduct().getProductURL()));
    }

    private Uri getTrackingUrl() {
        // The tracking code is appended right after the base URL resource, with no separator or
        // encoding added.
        return Uri.parse(getString(R.string.url_dovequando) + label.getTracking());
    }

    /**
     * Fills in missing sender and recipient town and province from their CAP through
     * PostalCodeLookup. Without an active connection it changes nothing, yet onPostExecute still
     * hides the progress bar and refreshes the list.
     */
    private class AddressDecodeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task shows the progress bar on start and hides it in onPostExecute.
            Utils.showProgressBar(ResultActivity.this);
        }
        @Override
        protected Void doInBackground(Void... params) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if ( connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected() ) {
                // Checked again here, so only fields that are still missing are looked up.
                if (label.getPaeseMittente() == null) {
                    final PostalCode postalCodeSender = PostalCodeLookup.decode(label.getCapMittente(), label.getNazioneMittente());
                    if (postalCodeSender != null) {
                        label.setPaeseMittente(postalCodeSender.getPaese());
                        label.setProvinciaMittente(postalCodeSender.getProvincia());
                        Utils.sendEvent(ResultActivity.this, "decode_cap_ok", "cap", label.getCapMittente() + " " + label.getPaeseMittente() + " " + label.getProvinciaMittente());
                    } else {
                        Utils.sendEvent(ResultActivity.this, "decode_cap_ko", "cap", label.getCapMittente());
                    }
                }

                if (label.getCapDestinatario() != null && label.getPaeseDestinatario() == null) {
                    final PostalCode postalCodeRecipient = PostalCodeLookup.decode(label.getCapDestinatario(), label.getNazioneDestinatario());
                    if (postalCodeRecipient != null) {
                        label.setPaeseDestinatario(postalCodeRecipient.getPaese());
                        label.setProvinciaDestinatario(postalCodeRecipient.getProvincia());
                        Utils.sendEvent(ResultActivity.this, "decode_cap_ok", "cap", label.getCapDestinatario() + " " + label.getPaeseDestinatario() + " " + label.getProvinciaDestinatario());
                    } else {
                        Utils.sendEvent(ResultActivity.this, "decode_cap_ko", "cap", label.getCapDestinatario() + " " + label.getPaeseDestinatario());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utils.hideProgressBar();
            // Runs on the main thread after the lookups, so the rows show any town found.
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the post office for the label's frazionario through PostOfficeFinder and stores the
     * result, null included, in the label.
     */
    private class POFinderAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressBar(ResultActivity.this);
        }
        @Override
        protected Void doInBackground(Void... params) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if ( connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected() ) {
                // Runs on the background thread; the result reaches the screen only through
                // onPostExecute.
                final PostOffice postOffice = PostOfficeFinder.find(label.getFrazionario());
                label.setPostOffice(postOffice);
                if (label.getPostOffice() != null) {
                    Utils.sendEvent(ResultActivity.this, "decode_frazionario_ok", "frazionario", label.getFrazionario() + " " + postOffice.getDescrizione());
                } else {
                    Utils.sendEvent(ResultActivity.this, "decode_frazionario_ko", "mittente", label.getFrazionario());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utils.hideProgressBar();
            // When no office is found, the list is not refreshed and showAfterFetch stays set, so
            // the dialog opens after a later lookup that succeeds.
            if (label.getPostOffice() != null) {
                dataAdapter.notifyDataSetChanged();

                if (showAfterFetch) {
                    showAfterFetch = false;
                    showUfficioPostaleDialog();
                }
            }
        }
    }
}
