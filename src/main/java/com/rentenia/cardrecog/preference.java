/*
 * Builds the camera settings screen from R.xml.preferences, then adapts it to the camera through
 * CamaraPreview's static queries. The flash, continuous video focus and ISO entries are removed
 * from category cat1 when unsupported. The video size list is always filled.
 */
package com.rentenia.cardrecog;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

public class preference extends PreferenceActivity
{
	Preference currentPreference;

	private static String[] isoValues = null;
	private static String[] isoEntries = null;
	private static String[] videoSizeValues = null;
	private static String[] videoSizeEntries = null;
	private static boolean usingContinuousPicture = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come first, because findPreference only finds entries once this hierarchy is
		// inflated.
		addPreferencesFromResource(R.xml.preferences);
		
		if(!CamaraPreview.supportsFlashMode())
		{
			currentPreference = findPreference("flashmode");
			PreferenceCategory pc = (PreferenceCategory)findPreference("cat1");
			pc.removePreference(currentPreference);
		}
		if(!CamaraPreview.supportsContinuousVideoFocus())
		{
			currentPreference = findPreference("continvidauto");
			PreferenceCategory pc = (PreferenceCategory)findPreference("cat1");
			pc.removePreference(currentPreference);
		}
		
		isoValues = CamaraPreview.getIsoValues();
		isoEntries = CamaraPreview.getIsoEntries();
		// A null value array means ISO cannot be set, so the entry is dropped. Entries are the
		// shown labels and values are what gets stored, matched by index.
		if(isoValues != null)
		{
			ListPreference isoPref = (ListPreference)findPreference("isovalue");
			isoPref.setEntries(isoEntries);
			isoPref.setEntryValues(isoValues);
		}
		else
		{
			currentPreference = findPreference("isovalue");
			PreferenceCategory pc = (PreferenceCategory)findPreference("cat1");
			pc.removePreference(currentPreference);
		}
		
		videoSizeValues = CamaraPreview.getVideoSizeValues();
		videoSizeEntries = CamaraPreview.getVideoSizeEntries();
		ListPreference videoPref = (ListPreference)findPreference("videosize");
		videoPref.setEntries(videoSizeEntries);
		videoPref.setEntryValues(videoSizeValues);
	}
}
