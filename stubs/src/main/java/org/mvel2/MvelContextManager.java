package org.mvel2;

/**
 * Stand-in for the MVEL context holder of the product's own MVEL build, which the public mvel2
 * library does not have: the MvelContext of the current thread.
 */
public class MvelContextManager {
	private static final ThreadLocal<MvelContext<String, Object>> CONTEXT = new ThreadLocal<>();

	private MvelContextManager() {
	}

	public static void setContext(MvelContext<String, Object> context) {
		CONTEXT.set(context);
	}

	public static MvelContext<String, Object> getContext() {
		return CONTEXT.get();
	}
}
