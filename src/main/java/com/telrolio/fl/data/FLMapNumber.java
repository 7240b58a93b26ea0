package com.telrolio.fl.data;

/**
 * One map number choice: the code sent in searches and the title shown.
 */
public class FLMapNumber {

	private String code;
	private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// ArrayAdapter shows this in the spinner and its drop-down.
	@Override
	public String toString() {
		return title;
	}
}
