package com.elvevio.jingin.net;

import android.content.Context;

import com.elvevio.jingin.context.JYBoxApplication;
import com.galsalia.SDK.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

	private Context context;

	private AsyncHttpClient client = new AsyncHttpClient();

	public ServerApi(Context context) {
		this.context = context;
	}

	public static int parseErr(String content) throws JSONException {
		return new JSONObject(content).getInt("status");
	}

	private void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, ApiUtil.url() + path, params, handler);
	}

	public void login(String companyName, String phone, String passWord, String choose,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", companyName);
		params.put("mobile", phone);
		params.put("password", passWord);
		params.put("choose", choose);
		post("/app/login.htm", params, handler);
	}

	public void sendRegisterPhone(String phone, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		post("/app/sendRegisterCode.htm", params, handler);
	}

	public void checkPhone(String phone, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		post("/app/checkPhone.htm", params, handler);
	}

	public void checkAcount(String buinessAcount, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", buinessAcount);
		post("/app/checkAccount.htm", params, handler);
	}

	public void register(String phone, String userName, String passWord, String buinessName,
			String buinessAcount, String tphone, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("name", userName);
		params.put("password", passWord);
		params.put("company", buinessName);
		params.put("account", buinessAcount);
		params.put("referrer", tphone);
		post("/app/register.htm", params, handler);
	}

	public void queryUnitData(String keyWord, String currePage, String count,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyWord", keyWord);
		params.put("pageNo", currePage);
		params.put("pageSize", count);
		post("/app/company/query.htm", params, handler);
	}

	public void joinEnterprise(String phone, String id, String username, String password,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("companyId", id);
		params.put("name", username);
		params.put("password", password);
		post("/app/company/join.htm", params, handler);
	}

	public void cancle(String phone, String account, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("account", account);
		post("/app/company/cancelJoin.htm", params, handler);
	}

	public void sendForgetPhone(String phone, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		post("/app/sendForgetCode.htm", params, handler);
	}

	public void queryForgetData(String phone, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		post("/app/queryAccounts.htm", params, handler);
	}

	public void changeWord(String account, String mobile, String password,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("mobile", mobile);
		params.put("password", password);
		post("/app/resetPassword.htm", params, handler);
	}

	public void modify(String personId, String oldpasword, String newwpassword,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("oldPassword", oldpasword);
		params.put("newPassword", newwpassword);
		post("/app/modifyPassword.htm", params, handler);
	}

	public void getNewsData(String personId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("keyCode", JYBoxApplication.getInstance().getKeyCode());
		post("/app/getBidProjects.htm", params, handler);
	}

	public void getSysTime(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyCode", JYBoxApplication.getInstance().getKeyCode());
		post("/app/getCurrTime.htm", params, handler);
	}

	public void getFirstListData(String persionId, String year, String month,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", persionId);
		params.put("year", year);
		params.put("month", month);
		post("/app/sign/monthList.htm", params, handler);
	}

	public void getSignDetailDate(String personId, String dateName, String timeId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("date", dateName);
		params.put("timeId", timeId);
		post("/app/sign/detail.htm", params, handler);
	}

	public void getdeptData(String personId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		post("/app/dept/list.htm", params, handler);
	}

	public void getdept2Data(String personId, String deptId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("deptId", deptId);
		post("/app/dept/children.htm", params, handler);
	}

	public void getColleague2Data(String personId, String deptId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("deptId", deptId);
		post("/app/dept/staff.htm", params, handler);
	}

	public void getPersonInfo(String personId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		post("/app/person/info.htm", params, handler);
	}

	public void autoSign(String personId, String longitude, String latitude, String address,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("personId", personId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("address", address);
		post("/app/sign/autoSign.htm", params, handler);
	}
}
