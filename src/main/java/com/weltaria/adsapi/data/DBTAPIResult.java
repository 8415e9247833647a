package com.weltaria.adsapi.data;

import java.util.Map;

/**
 * One ad of a reply: image and logo URLs, size, texts, click action and tracking URLs by type.
 */
public class DBTAPIResult {
	private String url;
	private int width;
	private int height;
	private String logoUrl;
	private String title;
	private String subhead;
	private String text;
	private String actionType;
	private Map<String, Object> urlAction;
	private String trackTime;
	private Map<String, Object> tracking;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public Map<String, Object> getUrlAction() {
		return urlAction;
	}

	public void setUrlAction(Map<String, Object> urlAction) {
		this.urlAction = urlAction;
	}

	public String getTrackTime() {
		return trackTime;
	}

	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}

	public Map<String, Object> getTracking() {
		return tracking;
	}

	public void setTracking(Map<String, Object> tracking) {
		this.tracking = tracking;
	}
}
