/*
 * Settings screen whose whole content is one switch, built in code, that reads and writes the
 * usage preference.
 */
package com.lornetro.cadrex;

import android.os.Bundle;
import android.widget.Switch;

import app.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch usage = new Switch(this);
        usage.setPadding(48, 48, 48, 48);
        usage.setText(R.string.pref_usage);
        // The stored value is set before the listener is attached, so this initial setChecked does
        // not write it straight back.
        usage.setChecked(getPrefs().getPrefUsage());
        usage.setOnCheckedChangeListener((view, checked) -> getPrefs().setPrefUsage(checked));
        setContentView(usage);
    }
}
