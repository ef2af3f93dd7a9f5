package com.elvevio.jingin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevio.jingin.R;
import com.elvevio.jingin.activity.ColleagueActivity;
import com.elvevio.jingin.activity.CredentialsActivity;

/**
 * Builds the management tab with two entries. Credentials opens CredentialsActivity on top of the
 * host. Colleagues opens ColleagueActivity with kind 04 and finishes the host.
 */
public class FragmentManer extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_manager, null);
		v.findViewById(R.id.manager_credentials_btn).setOnClickListener(new View.OnClickListener() {// 证件
					@Override
					public void onClick(View view) {
						// The host stays alive here, so leaving credentials returns to this tab.
						startActivity(new Intent(getActivity(), CredentialsActivity.class));
					}
				});
		v.findViewById(R.id.manager_colleague_btn).setOnClickListener(new View.OnClickListener() {// 同事
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), ColleagueActivity.class);
						intent.putExtra("kind", "04");
						startActivity(intent);
						// Because the host is finished, ColleagueActivity's back() restarts
						// JingMainActivity with type 04 to rebuild it.
						getActivity().finish();
					}
				});
		return v;
	}
}
