package jes.subsystem.s;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Runs tasks in the background on a thread pool. Each task runs signed in as the login of the
 * thread that handed it over.
 */
@Component
public class AsynRunner {
	private static final Logger logger = Logger.getLogger(AsynRunner.class);
	// unbounded, since a task may hand over further tasks and wait for them
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public void run(Runnable task) {
		run(task, "asyn");
	}

	/** Runs the task with the worker thread named after it while it runs. */
	public void run(Runnable task, String name) {
		// The login is taken on the calling thread before the hand-over, and the worker sets it as
		// its own.
		Login login = LoginManager.getLogin();
		pool.execute(() -> {
			Thread t = Thread.currentThread();
			String old = t.getName();
			// For example, pool-1-thread-3 runs the task as pool-1-thread-3-asyn and gets its old
			// name back afterwards.
			t.setName(old + "-" + name);
			LoginManager.setLogin(login);
			try {
				task.run();
			} catch (RuntimeException e) {
				logger.error("background task " + name + " failed", e);
			} finally {
				// The login is cleared so the pooled thread carries none into its next task.
				LoginManager.setLogin(null);
				t.setName(old);
			}
		});
	}

	@PreDestroy
	public void shutdown() {
		// This interrupts tasks still running when the context closes.
		pool.shutdownNow();
	}
}
