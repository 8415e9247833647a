package com.weltaria.common.utils;

import android.content.Context;

/**
 * Screen unit helpers.
 */
public class CommonUtil {

	/**
	 * Adds 0.5 before the truncating cast so positive values round to nearest: 3 dip at density
	 * 2.75 is 8.25, which gives 8 px.
	 */
	public static int dip2px(Context ctx, float dip) {
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
