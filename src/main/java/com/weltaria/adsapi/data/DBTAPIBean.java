package com.weltaria.adsapi.data;

import java.util.List;

/**
 * One reply of the ad API server: its status, message, ad type and the ads it holds.
 */
public class DBTAPIBean {
	private String status;
	private String msg;
	private String type;
	private List<DBTAPIResult> data;

	public DBTAPIBean(String status, String msg, String type, List<DBTAPIResult> data) {
		this.status = status;
		this.msg = msg;
		this.type = type;
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public List<DBTAPIResult> getData() {
		return data;
	}
}
