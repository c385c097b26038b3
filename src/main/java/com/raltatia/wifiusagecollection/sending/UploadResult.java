package com.raltatia.wifiusagecollection.sending;

/**
 * Holds a result string and an integer code together. The constructor sets both through the
 * setters, and the fields can still be changed afterwards.
 */
public class UploadResult {

	private int code;
	private String result;

	public UploadResult(String result, int code) {
		super();
		this.setCode(code);
		this.setResult(result);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
