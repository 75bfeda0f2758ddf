package net.dalrerel.tplabelscanner.ui.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import net.dalrerel.tplabelscanner.R;

/**
 * Shows the switches of preferences.xml; their values are saved in the default shared preferences.
 */
public class TPPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
