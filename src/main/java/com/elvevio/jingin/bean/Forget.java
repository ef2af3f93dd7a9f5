/*
 * Holds account details as string properties: id, account, company, company id, mobile and name.
 * id and companyId only have setters here, while the other four can be both read and written.
 */
package com.elvevio.jingin.bean;

public class Forget {

	private String id;
	private String account;
	private String company;
	private String companyId;
	private String mobile;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
