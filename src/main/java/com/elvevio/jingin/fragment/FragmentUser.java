/*
 * Builds the user tab from the logged-in UserInfo held by JYBoxApplication: name, company, mobile
 * and, when a path is set, a rounded photo. Its only button opens PersonCenterActivity with kind
 * 03 and finishes the host. That screen's back() then rebuilds the main screen with type 03.
 */
package com.elvevio.jingin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevio.jingin.R;
import com.elvevio.jingin.center.PersonCenterActivity;
import com.elvevio.jingin.context.JYBoxApplication;
import com.elvevio.jingin.model.UserInfo;
import com.elvevio.jingin.net.ApiUtil;
import com.elvevio.jingin.tools.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FragmentUser extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user, null);
		// The user must already be stored by login, or the first getter call below throws.
		UserInfo userInfo = JYBoxApplication.getInstance().getUserInfo();
		((TextView) v.findViewById(R.id.user_name)).setText(userInfo.getPersonName());
		((TextView) v.findViewById(R.id.user_company)).setText(userInfo.getCompany());
		((TextView) v.findViewById(R.id.user_mobile)).setText(userInfo.getMobile());
		// A path flagged by Utils.isNullOrEmpty skips loading and keeps the layout's default
		// image; otherwise the path is appended to ApiUtil.url().
		if (!Utils.isNullOrEmpty(userInfo.getPhoto_path())) {
			// A failed load shows head3x, and bitmaps are drawn with a 150 px corner radius.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.head3x).cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(150)).build();
			ImageLoader.getInstance().displayImage(ApiUtil.url() + userInfo.getPhoto_path(),
					(ImageView) v.findViewById(R.id.user_photo), options);
		}
		v.findViewById(R.id.user_center_btn).setOnClickListener(new View.OnClickListener() {// 个人中心
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
						intent.putExtra("kind", "03");
						startActivity(intent);
						getActivity().finish();
					}
				});
		return v;
	}
}
