package com.elvevio.jingin.bean;

/**
 * Pairs a display text with a code string as plain properties, with no checks on either value.
 */
public class Good {

	private String text;
	private String code;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
