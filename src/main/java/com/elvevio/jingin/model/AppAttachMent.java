package com.elvevio.jingin.model;

public class AppAttachMent {

	private String data;
	private String fileName;
	private double fileSize;

	public void setData(String data) {
		this.data = data;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}
}
