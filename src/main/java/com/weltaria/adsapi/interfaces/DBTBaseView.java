/*
 * Abstract RelativeLayout base with only a Context constructor, so subclasses are built in code.
 */
package com.weltaria.adsapi.interfaces;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class DBTBaseView extends RelativeLayout{

	public DBTBaseView(Context context) {
		super(context);
	}
}
