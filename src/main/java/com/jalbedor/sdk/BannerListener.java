package com.jalbedor.sdk;

/**
 * Events of the banner AdView; pos is the banner's location ID.
 */
public interface BannerListener {
	void bannerClicked();

	void adpageClosed();

	void bannerClosed();

	void bannerShown(String pos);

	void noAdFound();
}
