/*
 * Wraps a TaskOwner so running this task, on any thread or executor, calls its reset().
 */
package com.dortara.hapticmedia.tasks;

final class ResetTask implements Runnable {
    final TaskOwner owner;

    ResetTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.reset();
    }
}
