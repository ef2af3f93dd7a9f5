/*
 * Builds the attendance tab, where each of five buttons in the inflated layout opens its own
 * activity through entry. The host activity is not finished, so returning from any of them lands
 * back on this tab.
 */
package com.elvevio.jingin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevio.jingin.R;
import com.elvevio.jingin.activity.AttendanceActivity;
import com.elvevio.jingin.activity.OutSignActivity;
import com.elvevio.jingin.activity.PreOutSignActivity;
import com.elvevio.jingin.activity.SignActivity;
import com.elvevio.jingin.activity.SignLocusActivity;

public class FragmentCheck extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_check, null);
		entry(v, R.id.check_sign_btn, SignActivity.class);
		entry(v, R.id.check_outsign_btn, OutSignActivity.class);
		entry(v, R.id.check_trip_btn, PreOutSignActivity.class);
		entry(v, R.id.check_locus_btn, SignLocusActivity.class);
		entry(v, R.id.check_attendance_btn, AttendanceActivity.class);
		return v;
	}

	/**
	 * The listener captures target, so each button keeps the class it was wired with; an id
	 * missing from the layout makes findViewById return null, and this throws.
	 */
	private void entry(View v, int id, final Class<?> target) {
		v.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), target));
			}
		});
	}
}
