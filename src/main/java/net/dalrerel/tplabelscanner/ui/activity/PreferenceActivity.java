/*
 * Shows the settings screen by placing a TPPreferenceFragment as the whole content view, with no
 * layout of its own; each onCreate, including after recreation, replaces it with a new fragment.
 */
package net.dalrerel.tplabelscanner.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.dalrerel.tplabelscanner.ui.fragment.TPPreferenceFragment;

public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TPPreferenceFragment preferenceFragment = new TPPreferenceFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace( android.R.id.content, preferenceFragment )
                .commitAllowingStateLoss();
    }
}
