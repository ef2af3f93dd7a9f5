package com.elvevio.jingin.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SHSharedPreferences {

	private SharedPreferences sp;

	public SHSharedPreferences(Context context) {
		sp = context.getSharedPreferences("jingin_login", Context.MODE_PRIVATE);
	}

	private void save(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	public void savePersonname(String personname) {
		save("personname", personname);
	}

	public String getPersonname() {
		return get("personname");
	}

	public void savePersonphone(String personphone) {
		save("personphone", personphone);
	}

	public String getPersonphone() {
		return get("personphone");
	}

	public void savePersoword(String persoword) {
		save("persoword", persoword);
	}

	public String getPersoword() {
		return get("persoword");
	}

	public void saveIsauto(String isauto) {
		save("isauto", isauto);
	}

	public String getIsauto() {
		return get("isauto");
	}

	public void saveIssucess(String issucess) {
		save("issucess", issucess);
	}

	public String getIssucess() {
		return get("issucess");
	}

	public void saveStatus(String status) {
		save("status", status);
	}

	public String getStatus() {
		return get("status");
	}

	public void saveUserId(String userId) {
		save("userId", userId);
	}

	public String getUserId() {
		return get("userId");
	}

	public void saveCompaId(String compaId) {
		save("compaId", compaId);
	}

	public String getCompaId() {
		return get("compaId");
	}

	public void savePname(String pname) {
		save("pname", pname);
	}

	public String getPname() {
		return get("pname");
	}

	public void savePath(String path) {
		save("path", path);
	}

	public String getPath() {
		return get("path");
	}

	public void saveAdmin(String admin) {
		save("admin", admin);
	}

	public String getAdmin() {
		return get("admin");
	}

	public void saveMember(String member) {
		save("member", member);
	}

	public String getMember() {
		return get("member");
	}

	public String getCompaName() {
		return get("member");
	}
}
