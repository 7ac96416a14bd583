/*
 * Preference screen for editing the server address, port and path. Each field's text and summary
 * start from SharedPreferencesUtils, falling back to the defaults below. The change listener then
 * copies the new text into the summary whenever one of the three server keys changes.
 */
package com.rennolio.itaxer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.SharedPreferencesUtils;

public class SetUrlActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private SharedPreferencesUtils spUtil;
	
	/**
	 * These keys are used both to look up the preferences from the XML and to read the stored
	 * values.
	 */
	public static final String SYSNAME_SERVERIP = "server_ip";
	public static final String SYSNAME_SERVERPORT = "server_port";
	public static final String SYSNAME_SERVERPATH = "server_path";
	public static final String SYSNAME_PCCIP = "pcc_ip";
	public static final String SYSNAME_PCCPORT = "pcc_port";
	public static final String SYSNAME_PCCPATH = "pcc_path";
	
	/**
	 * Shown when nothing is stored, for example a port of 8008 when no server_port value is set.
	 */
	public static String DEF_SERVER_IP = "http://tax-server.example";
	public static String DEF_SERVER_PORT = "8008";
	public static String DEF_SERVER_PATH = "/fpcy/fpcyservice";
	
	private EditTextPreference netIP;
	private EditTextPreference netPort;
	private EditTextPreference netPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before init, or findPreference would return null.
		addPreferencesFromResource(R.xml.seturl);
		spUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		init();
	}
	
	private void init(){
		PreferenceScreen preferences = getPreferenceScreen();
		SharedPreferences sharedPreference = preferences.getSharedPreferences();		
		// Edits made in the text dialogs arrive in onSharedPreferenceChanged through this
		// registration.
		sharedPreference.registerOnSharedPreferenceChangeListener(this);
		
		netIP = (EditTextPreference)preferences.findPreference(SYSNAME_SERVERIP);
		netPort = (EditTextPreference)preferences.findPreference(SYSNAME_SERVERPORT);
		netPath = (EditTextPreference)preferences.findPreference(SYSNAME_SERVERPATH);
		netIP.setText(spUtil.getString(SYSNAME_SERVERIP,DEF_SERVER_IP));
		netIP.setSummary(spUtil.getString(SYSNAME_SERVERIP,DEF_SERVER_IP));
		netPort.setText(spUtil.getString(SYSNAME_SERVERPORT,DEF_SERVER_PORT));
		netPort.setSummary(spUtil.getString(SYSNAME_SERVERPORT,DEF_SERVER_PORT));
		netPath.setText(spUtil.getString(SYSNAME_SERVERPATH,DEF_SERVER_PATH));
		netPath.setSummary(spUtil.getString(SYSNAME_SERVERPATH,DEF_SERVER_PATH));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys other than the three server ones, such as the pcc keys, are ignored; clear() (logout)
		// reports a null key.
		if(SYSNAME_SERVERIP.equals(key))
			netIP.setSummary(netIP.getText());
		else if(SYSNAME_SERVERPORT.equals(key))
			netPort.setSummary(netPort.getText());
		else if(SYSNAME_SERVERPATH.equals(key))
			netPath.setSummary(netPath.getText());		
	}

}
