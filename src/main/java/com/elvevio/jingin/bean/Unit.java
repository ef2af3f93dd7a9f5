/*
 * Holds an id, pname, uname and account as plain string properties, each with a getter and setter;
 * nothing here checks or converts the values.
 */
package com.elvevio.jingin.bean;

public class Unit {

	private String id;
	private String pname;
	private String uname;
	private String account;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
