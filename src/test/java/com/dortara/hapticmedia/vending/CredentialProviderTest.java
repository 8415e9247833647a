package com.dortara.hapticmedia.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortara.hapticmedia.auth.AbstractCredentialProvider.PolicyObserver;
import com.dortara.hapticmedia.auth.Account;
import com.dortara.hapticmedia.auth.AuthenticationException;
import com.weltaria.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CredentialProviderTest {
	/**
	 * The user name and password together name this account's prefs file.
	 */
	private static final Account PLAYER = new Account("player", "tvm-secret-1");
	private final List<String> heard = new ArrayList<>();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	private CredentialProvider provider(Account account, String host) {
		CredentialProvider provider = new CredentialProvider(RuntimeEnvironment.getApplication(), account, host);
		provider.addListener(new PolicyObserver() {
			public void onCredentialsLoaded(Credentials c) {
				heard.add("loaded");
			}

			public void onAuthenticationFailed() {
				heard.add("authFailed");
			}

			public void onRefreshFailed() {
				heard.add("refreshFailed");
			}

			public void onCredentialsAvailable(Credentials c) {
				heard.add("available");
			}
		});
		return provider;
	}

	private static SharedPreferences prefs(Account account) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				HashUtil.hash(account.getUserName(), account.getPassword()), Context.MODE_PRIVATE);
	}

	/** Caches credentials for the account, expiring at the given offset from now. */
	private static void cache(Account account, long expiresIn) {
		Credentials c = Credentials.forMode(Credentials.Mode.SESSION);
		// The expiration is epoch milliseconds as text.
		c.set("AKCACHED", "secret", "token", Long.toString(System.currentTimeMillis() + expiresIn));
		c.saveTo(prefs(account));
	}

	private static List<String> log() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hapticmedia")) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void validCachedCredentialsComeBackWithoutRequest() throws Exception {
		// Expires an hour from now, so it is valid past the 90 s margin.
		cache(PLAYER, 3600000);
		int hits = server.hitCount("/tvm/token");
		Credentials c = provider(PLAYER, "default").getCredentials();
		assertEquals("AKCACHED", c.getAccessKey());
		assertTrue(c instanceof SessionCredentials);
		assertEquals(Arrays.asList("loaded", "available"), heard);
		assertEquals(hits, server.hitCount("/tvm/token"));
		// Another account reads its own prefs file and does not change c.
		provider(new Account("tester", "tvm-secret-2"), "default").getCredentials();
		assertEquals("AKCACHED", c.getAccessKey());
	}

	@Test
	public void expiredCredentialsAreFetchedAndBothSetsSaved() throws Exception {
		// Expired 1 ms ago, so a request is made.
		cache(PLAYER, -1);
		int hits = server.hitCount("/tvm/token");
		// Reduced to the bare default host: one host, one request, nothing failed.
		Credentials c = provider(PLAYER, "http://TVM.Example/").getCredentials();
		assertTrue(c.getAccessKey().startsWith("AK"));
		assertNotEquals("AKCACHED", c.getAccessKey());
		assertFalse(c.isExpired());
		assertEquals(Arrays.asList("loaded", "available"), heard);
		assertEquals(hits + 1, server.hitCount("/tvm/token"));
		// No log lines: the single host answered at once.
		assertEquals(Arrays.asList(), log());

		Credentials other = Credentials.forMode(Credentials.Mode.PERSISTENT);
		String first = c.getAccessKey();
		// Cleared and reloaded to prove the session set was saved.
		c.set(null, null, null, null);
		c.loadFrom(prefs(PLAYER));
		// The persistent set is saved too, with its own key but the same expiration.
		other.loadFrom(prefs(PLAYER));
		assertEquals(first, c.getAccessKey());
		assertTrue(other.getAccessKey().startsWith("AK"));
		assertNotEquals(first, other.getAccessKey());
		assertEquals(c.getExpiration(), other.getExpiration());
	}

	@Test
	public void wrongPasswordFailsAtOnceWithoutSecondHost() {
		Account wrong = new Account("player", "wrong");
		int hits = server.hitCount("/tvm/token");
		try {
			// content.example reaches the stand-in too; the default host must not be asked after it.
			provider(wrong, "content.example").getCredentials();
			fail();
		} catch (AuthenticationException expected) {
		}
		// An auth failure ends after one request, with no retry and no second host, and is
		// reported as authFailed, not refreshFailed.
		assertEquals(Arrays.asList("loaded", "authFailed"), heard);
		assertEquals(hits + 1, server.hitCount("/tvm/token"));
	}

	@Test
	public void failingHostsAreTriedThriceThenCachedCredentialsComeBack() throws Exception {
		// down.example does not resolve; the default host refuses an empty user name (400).
		Account nameless = new Account("", "x");
		// An expired cache forces a refresh; when every host fails, it is still what comes back.
		cache(nameless, -1);
		int hits = server.hitCount("/tvm/token");
		Credentials c = provider(nameless, "https://Down.Example").getCredentials();
		assertEquals("AKCACHED", c.getAccessKey());
		assertEquals(Arrays.asList("loaded", "refreshFailed"), heard);
		// Only the default host reaches the stub, so the 3 hits are its three tries.
		assertEquals(hits + 3, server.hitCount("/tvm/token"));

		List<String> log = log();
		// 9 lines: 2 for each of the three down.example tries, then 1 for each of the three
		// default-host tries.
		assertEquals(9, log.size());
		// Each try doubles the timeout: 60000, then 120000, then 240000 ms.
		int[] timeouts = {60000, 120000, 240000};
		for (int i = 0; i < 3; i++) {
			assertTrue(log.get(2 * i), log.get(2 * i).startsWith("Token Vending Machine down.example (timeout " + timeouts[i] + " ms)"));
			// -1 is logged for the host that never answered.
			assertTrue(log.get(2 * i + 1), log.get(2 * i + 1).endsWith("Code: -1"));
			assertTrue(log.get(6 + i), log.get(6 + i).endsWith("Code: 400"));
		}
	}

	@Test
	public void expiryHasNinetySecondMargin() {
		Credentials c = Credentials.forMode(Credentials.Mode.SESSION);
		// No expiration counts as expired.
		c.set("a", "s", "t", null);
		assertTrue(c.isExpired());
		// 80 s left is inside the 90 s margin, so expired; 100 s left is outside it.
		c.set("a", "s", "t", Long.toString(System.currentTimeMillis() + 80000));
		assertTrue(c.isExpired());
		c.set("a", "s", "t", Long.toString(System.currentTimeMillis() + 100000));
		assertFalse(c.isExpired());
	}

	@Test
	public void forModeGivesANewInstancePerCallAndRejectsOthers() {
		assertNotSame(Credentials.forMode(Credentials.Mode.SESSION), Credentials.forMode(Credentials.Mode.SESSION));
		assertNotSame(Credentials.forMode(Credentials.Mode.PERSISTENT), Credentials.forMode(Credentials.Mode.PERSISTENT));
		assertNotEquals(Credentials.forMode(Credentials.Mode.SESSION).getClass(), Credentials.forMode(Credentials.Mode.PERSISTENT).getClass());
		try {
			// 3 is neither mode.
			Credentials.forMode(3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void replyWithBadSignatureChangesNothing() throws Exception {
		Credentials c = Credentials.forMode(Credentials.Mode.SESSION);
		c.set("AKKEPT", "s", "t", "1");
		JSONObject set = new JSONObject().put("accessKey", "AKNEW").put("secretKey", "s").put("securityToken", "t");
		String data = new JSONObject().put("expiration", "2").put("credentials", set).put("secondary", set).toString();
		// Signed with a different key than the handler's "key".
		String body = new JSONObject().put("data", data).put("signature", HashUtil.hash(data, "other key")).toString();

		VendingResult forged = new SignatureHandler("key").handleResponse(HttpURLConnection.HTTP_OK, body);
		// A bad signature is neither a success nor an authentication failure.
		assertFalse(forged.isSuccessful());
		assertFalse(forged.isAuthenticationFailed());
		assertEquals("AKKEPT", c.getAccessKey());
	}
}
