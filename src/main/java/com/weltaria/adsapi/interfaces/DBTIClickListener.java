/*
 * Callbacks DBTIViewUI fires for a picture tap and for a close-button tap.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

public interface DBTIClickListener {

	public void onClosedOrPassed(View view);
	public void onClickAPIView(View view);
}
