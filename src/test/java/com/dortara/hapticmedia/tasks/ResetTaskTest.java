package com.dortara.hapticmedia.tasks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetTaskTest {
	@Test
	public void runResetsOwner() {
		int[] resets = {0};
		new ResetTask(() -> resets[0]++).run();
		assertEquals(1, resets[0]);
	}
}
