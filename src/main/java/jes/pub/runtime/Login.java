package jes.pub.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A signed-in user: the user, the language of the user's pages, attributes kept for the user
 * between requests, and a thread id that keys the progress log of the work the user starts.
 */
public class Login {
	private final String threadId;
	private User user;
	private String localeLanguage;
	/**
	 * Shared, not copied, by getNewInstanceBeforeNewThread. That is why it is a synchronized map:
	 * the two logins may be used from different threads.
	 */
	private final Map<String, Object> attributes;

	/** A login with a new thread id. */
	public Login() {
		this(newThreadId());
	}

	public Login(String threadId) {
		this(threadId, Collections.synchronizedMap(new HashMap<String, Object>()));
	}

	private Login(String threadId, Map<String, Object> attributes) {
		this.threadId = threadId;
		this.attributes = attributes;
	}

	/**
	 * The same user, attributes and language under a new thread id, for work run in another
	 * thread whose progress is logged apart.
	 */
	public Login getNewInstanceBeforeNewThread() {
		// The same attributes map is passed on, so a change made through either login is seen by
		// both.
		Login login = new Login(newThreadId(), attributes);
		// User has only final fields, so both logins may hold the same instance.
		login.user = user;
		login.localeLanguage = localeLanguage;
		return login;
	}

	private static String newThreadId() {
		// A random UUID without dashes: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getThreadId() {
		return threadId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** The user's id, or null when no user is set. */
	public String getUserId() {
		return user == null ? null : user.getUserId();
	}

	/** The id of the user's institution, or null when no user is set. */
	public String getInstId() {
		return user == null ? null : user.getInstId();
	}

	public String getLocaleLanguage() {
		return localeLanguage;
	}

	public void setLocaleLanguage(String localeLanguage) {
		this.localeLanguage = localeLanguage;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * A user: its id and the id of its institution. The user {@code admin} is the real
	 * administrator.
	 */
	public static class User {
		private final String userId;
		private final String instId;

		public User(String userId, String instId) {
			this.userId = userId;
			this.instId = instId;
		}

		public String getUserId() {
			return userId;
		}

		public String getInstId() {
			return instId;
		}

		public boolean isRealAdmin() {
			// Only the exact id "admin" counts; the comparison is case-sensitive.
			return "admin".equals(userId);
		}
	}
}
