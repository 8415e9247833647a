package com.dortara.hapticmedia.tasks;

/**
 * Owns the state that a ResetTask resets.
 */
public interface TaskOwner {
	void reset();
}
