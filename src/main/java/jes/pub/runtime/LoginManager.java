package jes.pub.runtime;

/**
 * Holds the login of the current thread: set for each request by the sign-in filter, and by
 * work started in another thread for the user who started it.
 */
public class LoginManager {
	/**
	 * One login per thread. A pooled thread keeps its login until setLogin(null) clears it.
	 */
	private static final ThreadLocal<Login> LOGIN = new ThreadLocal<Login>();

	private LoginManager() {
	}

	/** Sets the login of this thread; null clears it. */
	public static void setLogin(Login login) {
		if (login == null) {
			// remove, rather than set(null), drops the thread's entry altogether.
			LOGIN.remove();
		} else {
			LOGIN.set(login);
		}
	}

	public static Login getLogin() {
		return LOGIN.get();
	}

	/** The id of this thread's user, or null when no one is signed in. */
	public static String getUserId() {
		Login login = LOGIN.get();
		return login == null ? null : login.getUserId();
	}
}
