/*
 * Shows the taxchat_layout screen as a fragment, with no state, listeners or data loading of its
 * own.
 */
package com.rennolio.itaxer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennolio.itaxer.changchun.R;

public class TaxchatFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.taxchat_layout, container,false);
	}
}
