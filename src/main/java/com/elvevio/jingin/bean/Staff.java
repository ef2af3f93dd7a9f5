/*
 * Holds one row of the colleague list: name, phone, photo path and department name. Any field may
 * be null; ColleagueActivity leaves path null when the server sends an empty photo path.
 */
package com.elvevio.jingin.bean;

public class Staff {

	private String name;
	private String phone;
	private String path;
	private String deptName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
