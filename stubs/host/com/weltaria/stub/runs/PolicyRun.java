/*
 * Named run "policy" (RUN=policy): the policy manager downloads a content file from the stand-in
 * content host, checks it, and prints what it sees at each step.
 */
package com.weltaria.stub.runs;

import com.dortara.hapticmedia.aws.pm.FileChecksum;
import com.dortara.hapticmedia.aws.pm.PolicyConfig;
import com.dortara.hapticmedia.aws.pm.PolicyManager;
import com.dortara.hapticmedia.vending.Credentials;
import com.dortara.hapticmedia.vending.SessionCredentials;
import com.weltaria.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class PolicyRun {
	public static void run() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "policy/terms.txt");
		PolicyManager pm = new PolicyManager();
		pm.init(RuntimeEnvironment.getApplication(), new PolicyConfig(file.getPath()), "start");
		Credentials item = new SessionCredentials();
		item.setExtra("http://content.example/policy/terms.txt?v=2", null);
		pm.downloadItem(item);
		for (int i = 0; i < 100 && pm.getSize() == 0; i++) Thread.sleep(50);
		String checksum = FileChecksum.compute(file);
		System.out.println("[policy] downloaded " + file.getName() + ": size " + pm.getSize() + ", checksum " + checksum);
		item.setExtra(item.getExtraKey(), checksum.toUpperCase());
		pm.checkItem(item);
		pm.downloadItem(item);
		pm.setSource("terms");
		item.setExtra(item.getExtraKey(), "0000");
		pm.checkItem(item);
		for (int i = 0; i < 100 && file.exists(); i++) Thread.sleep(50);
		System.out.println("[policy] fetched " + StubServer.start().hitCount("/policy/terms.txt") + " time(s); after a check with a wrong checksum the file " + (file.exists() ? "stays" : "is deleted"));
		pm.dispose();
		System.out.println("[policy] disposed: size " + pm.getSize());
	}
}
