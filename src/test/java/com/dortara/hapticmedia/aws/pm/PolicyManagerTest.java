package com.dortara.hapticmedia.aws.pm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.os.Handler;

import com.dortara.hapticmedia.vending.Credentials;
import com.dortara.hapticmedia.vending.SessionCredentials;
import com.weltaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest {
	private static final String PATH = "/policy/pm-test.txt";
	private static final String URL = "http://content.example" + PATH;
	/**
	 * Gets the path of each file the worker makes ready; poll with a timeout waits for the worker.
	 */
	private final BlockingQueue<String> ready = new LinkedBlockingQueue<>();
	private StubServer server;
	private File file;
	private PolicyManager pm;

	@Before
	public void setUp() {
		server = StubServer.start();
		file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pm/content.txt");
		pm = new PolicyManager();
		pm.init(RuntimeEnvironment.getApplication(), new PolicyConfig(file.getPath()), "a");
		pm.worker.addListener(ready::add);
	}

	@After
	public void tearDown() {
		pm.dispose();
	}

	private static Credentials item(String url, String checksum) {
		Credentials c = new SessionCredentials();
		c.setExtra(url, checksum);
		return c;
	}

	/** Waits until the worker has handled what is queued so far. */
	private void drain() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The looper runs messages in order, so this countdown runs after everything posted before
		// it.
		new Handler(pm.worker.looper).post(done::countDown);
		assertTrue(done.await(10, SECONDS));
	}

	private void write(String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void initStartsWorkerOnceAndIdleManagerDoesNothing() throws Exception {
		PolicyWorker worker = pm.worker;
		assertTrue(worker.workerThread.isAlive());
		// A second init keeps the same worker and adds no listener.
		pm.init(RuntimeEnvironment.getApplication(), new PolicyConfig("other"), "b");
		assertSame(worker, pm.worker);
		assertEquals(1, pm.listeners.size());

		// Never initialized: every call does nothing, the size stays 0 and the source stays "".
		PolicyManager idle = new PolicyManager();
		idle.setSource("x");
		idle.downloadItem(item(URL, null));
		idle.checkItem(item(URL, null));
		idle.clearCache();
		idle.cleanupIfExpired();
		idle.dispose();
		assertEquals(0, idle.getSize());
		assertEquals("", idle.currentSource);
	}

	@Test
	public void downloadFetchesMissingOrStaleFileOnly() throws Exception {
		int hits = server.hitCount(PATH);
		// With no checksum and no file, it downloads. The query changes the content, but the hit
		// counts under PATH.
		pm.downloadItem(item(URL + "?v=1", null));
		assertEquals(file.getPath(), ready.poll(10, SECONDS));
		assertEquals(hits + 1, server.hitCount(PATH));
		assertEquals(file.length(), pm.getSize());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("version=1"));

		// The checksum of the cached file in upper case still matches, since case is ignored, so
		// nothing is fetched.
		pm.downloadItem(item(URL + "?v=1", FileChecksum.compute(file).toUpperCase()));
		// Drained twice so that work queued while the first drain is handled also ends before
		// asserting that nothing happened.
		drain();
		drain();
		assertEquals(hits + 1, server.hitCount(PATH));
		assertNull(ready.poll());

		// The appended "0" makes the checksum differ even if no 'a' was replaced, which forces a
		// fetch of v=2.
		pm.downloadItem(item(URL + "?v=2", FileChecksum.compute(file).replace('a', 'b') + "0"));
		assertEquals(file.getPath(), ready.poll(10, SECONDS));
		assertEquals(hits + 2, server.hitCount(PATH));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("version=2"));
	}

	@Test
	public void failedDownloadKeepsCachedFile() throws Exception {
		write("kept");
		// This URL yields no file, so the 4-byte "kept" file stays and no ready event fires.
		pm.downloadItem(item("http://content.example/policy/", null));
		drain();
		drain();
		assertNull(ready.poll());
		assertEquals(4, file.length());
	}

	@Test
	public void checkItemReadiesMatchingFileAndDeletesOthers() throws Exception {
		write("policy");
		String sum = FileChecksum.compute(file);
		// With no URL and a matching checksum in any case, the file on disk is made ready without
		// a download.
		pm.checkItem(item(null, sum.toUpperCase()));
		assertEquals(file.getPath(), ready.poll(10, SECONDS));
		assertTrue(file.exists());

		// A checksum that does not match deletes the cached file.
		pm.checkItem(item(null, "0" + sum.substring(1)));
		drain();
		assertFalse(file.exists());

		write("policy");
		// No checksum also deletes the file.
		pm.checkItem(item(null, null));
		drain();
		assertFalse(file.exists());

		// With the file gone there is nothing to make ready, even for the checksum that matched
		// before.
		pm.checkItem(item(null, sum));
		drain();
		assertNull(ready.poll());
	}

	@Test
	public void clearCacheDeletesAndCleanupOnlyOnceExpired() throws Exception {
		write("policy");
		pm.cleanupIfExpired();
		drain();
		assertTrue(file.exists());

		// Backdated one second past MAX_AGE so cleanup counts it as expired; the fresh file above
		// stayed.
		assertTrue(file.setLastModified(System.currentTimeMillis() - FileDownloader.MAX_AGE - 1000));
		pm.cleanupIfExpired();
		drain();
		assertFalse(file.exists());

		write("policy");
		pm.clearCache();
		drain();
		assertFalse(file.exists());
	}

	@Test
	public void setSourceTellsListenersBeforeKeepingIt() {
		List<String> heard = new ArrayList<>();
		// The listener sees currentSource before it changes: "[>b]" means it was still "".
		pm.listeners.add(s -> heard.add(pm.currentSource + ">" + s));
		pm.setSource("b");
		assertEquals("[>b]", heard.toString());
		assertEquals("b", pm.currentSource);
	}

	@Test
	public void disposeDropsQueuedWorkAndStopsWorker() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// Blocks the worker so the clearCache task is still queued when dispose runs.
		new Handler(pm.worker.looper).post(() -> {
			try {
				gate.await(10, SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		write("policy");
		pm.clearCache();
		pm.dispose();
		gate.countDown();
		pm.worker.workerThread.join(10000);
		assertFalse(pm.worker.workerThread.isAlive());
		assertFalse(pm.worker.running);
		// The file still exists because dispose dropped the queued clear.
		assertTrue(file.exists());
		assertEquals(0, pm.getSize());
		assertTrue(pm.listeners.isEmpty());
		// A second dispose, and a download after dispose, must not throw.
		pm.dispose();
		pm.downloadItem(item(URL, null));
	}
}
