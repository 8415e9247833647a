package com.weltaria.common.net;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.weltaria.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUserAppCvTest {
	@Test
	public void cvDataAndCvtListFetchTheAskedIdAndCacheAMinute() throws Exception {
		StubServer.start();
		NetUserApp app = NetUserApp.curApp();
		// A query with or without the leading "&" maps to the same cache key, so the second call
		// is served from cache with the same SERVED.
		JSONObject cv = app.getCvData(12, "itemId=4");
		assertEquals(12, cv.getInt("CVID"));
		assertEquals(4, cv.getInt("ITEMID"));
		assertEquals(cv.getInt("SERVED"), app.getCvData(12, "&itemId=4").getInt("SERVED"));
		assertEquals(2, app.getCvtList(3, "LEVEL=2").getJSONArray("ROWS").length());
		// The cache key is the CV URL plus "&cvId=12&itemId=4".
		String key = app.getSystemUrl("CV") + "&cvId=12&itemId=4";
		Cursor c = app.getCacheUtil().getReadableDatabase().rawQuery(
				"SELECT expire FROM " + NetUtil.URL_CACHE_TABLE + " WHERE k=?", new String[] { key });
		assertTrue(c.moveToFirst());
		long left = c.getLong(0) - System.currentTimeMillis();
		c.close();
		// expire is an absolute time in ms; about a minute should be left, with 50 s as the lower
		// bound.
		assertTrue(left > 50000 && left <= NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
		// start() returns the running instance, so counts carry over.
		int asked = StubServer.start().hitCount("/cvData.do");
		assertTrue(app.getCvData(99, null).has("ERRMSG")); // an error answer is not kept: the next load asks again
		app.getCvData(99, null);
		assertEquals(asked + 2, StubServer.start().hitCount("/cvData.do"));
	}
}
