/*
 * Home screen with scan, about and settings buttons, each of which logs a touch event before
 * acting. Scanning goes through readLabel. It starts CameraActivity at once when the camera
 * permission is held, or asks for it, and onRequestPermissionsResult then starts the camera on a
 * grant. When CameraActivity returns RESULT_OK, onActivityResult trims the decoded text, lets
 * TPLabelDecoderFactory pick a decoder for it and passes the resulting TPLabel to ResultActivity.
 * Decoding errors are logged and shown as messages, and the user stays on this screen.
 */
package net.dalrerel.tplabelscanner.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.Utils;
import net.dalrerel.tplabelscanner.data.decoder.TPLabelDecoderFactory;
import net.dalrerel.tplabelscanner.data.entity.TPLabel;
import net.dalrerel.tplabelscanner.ui.fragment.AboutDialogFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the CameraActivity result, checked in onActivityResult; the permission
     * request uses its own code, which lives in a separate space.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferenze
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setContentView(R.layout.activity_main);

        final Button buttonScan     = findViewById(R.id.ButtonScan);
        final Button buttonAbout    = findViewById(R.id.ButtonAbout);
        final Button buttonSettings = findViewById(R.id.ButtonSettings);

        buttonScan.setOnClickListener(v -> {
            Utils.sendEvent(this, "touch_button", "button", "scan");
            readLabel();
        });

        buttonAbout.setOnClickListener(v -> {
            Utils.sendEvent(this, "touch_button", "button", "about");
            showAboutDialog();
        });

        buttonSettings.setOnClickListener(v -> {
            Utils.sendEvent(this, "touch_button", "button", "settings");
            showSettingsDialog();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // A cancelled scan, such as leaving the camera with Back, returns another result code
            // and is ignored without a message.
            if (resultCode == RESULT_OK) {
                if (intent.hasExtra(CameraActivity.DM_VALUE)) {
                    // Trimmed before choosing a decoder, so whitespace around the code's text does
                    // not affect which decoder is picked or how it parses.
                    final String dmValue = intent.getStringExtra(CameraActivity.DM_VALUE).trim();
                    try {
                        // The two exceptions caught below come from this line. The first is shown
                        // as an unsupported label release and the second as invalid data, and both
                        // log the raw value.
                        TPLabel tpLabel = TPLabelDecoderFactory.getDecoderForLabel(dmValue).decode(dmValue);

                        Intent resultActivityIntent = new Intent(this, ResultActivity.class);
                        resultActivityIntent.putExtra(ResultActivity.kBundleParamLabel, tpLabel);
                        resultActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Utils.sendEvent(this, "decode_label_ok", "release", tpLabel.getRelease());
                        startActivity(resultActivityIntent);

                    } catch (UnsupportedOperationException exception) {
                        Utils.logException(exception);
                        Utils.showMessage(this, R.string.error_unsupported_release);
                        Utils.sendEvent(this, "decode_label_ko", "value", dmValue);

                    } catch(IllegalArgumentException exception) {
                        Utils.logException(exception);
                        Utils.showMessage(this, R.string.error_invalid_data);
                        Utils.sendEvent(this, "decode_label_ko", "value", dmValue);
                    }

                } else {
                    Utils.showMessage(this, R.string.error_invalid_data);
                }
            }
        } else {
            // Results for other request codes are left to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    void showAboutDialog() {
        Utils.sendEvent(this, "about", "dialog", "show");
        final AboutDialogFragment aboutDialog = new AboutDialogFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add( aboutDialog, "about_dialog" )
                .commitAllowingStateLoss();
    }

    void showSettingsDialog() {
        final Intent preferenceActivityIntent = new Intent(this, PreferenceActivity.class);
        preferenceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(preferenceActivityIntent);
    }

    private void startCamera() {
        Intent cameraActivityIntent = new Intent(this, CameraActivity.class);
        cameraActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The decoded text comes back in onActivityResult under REQUEST_CODE_CAMERA.
        startActivityForResult(cameraActivityIntent, REQUEST_CODE_CAMERA);
    }

    private void readLabel() {
        int permissionCheckForCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheckForCamera == PackageManager.PERMISSION_GRANTED) {
            Utils.sendEvent(this, "permission_request_ok", "reason", "already_granted");
            startCamera();
        } else {
            Utils.sendEvent(this, "permission_request_start", "reason", "missing");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An interrupted request delivers an empty array, which is treated as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.sendEvent(this, "permission_request_ok", "reason", "granted");
                startCamera();

            } else {
                Utils.sendEvent(this, "permission_request_ko", "reason", "denied");
                Utils.showMessage(this, R.string.message_permission_required);
            }
        }
    }
}
