package com.jalbedor.sdk;

/**
 * Events of a pop ad shown by PopAd.showPopAD.
 */
public interface PopADListener {
	void networkNotAvailable();

	void noAdFound();

	void popADImpression();

	void popADClicked();

	void popADClosed();

	void adpageClosed();
}
