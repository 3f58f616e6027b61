package jes.subsystem;

/**
 * What is done with each plugin of an extension point, handed to PluginService.forEach.
 */
public interface PluginCaller<T> {
	/**
	 * An exception thrown here ends PluginService.forEach, so the remaining plugins are not
	 * called.
	 */
	void call(T plugin);
}
