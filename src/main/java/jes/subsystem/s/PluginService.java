package jes.subsystem.s;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jes.subsystem.PluginCaller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Extension points: a module registers an interface, and every Spring bean implementing it is
 * then called as a plugin of that point.
 */
@Service
public class PluginService {
	private final Set<Class<?>> points = ConcurrentHashMap.newKeySet();
	@Autowired
	private ApplicationContext applicationContext;

	public void register(Class<?> point) {
		points.add(point);
	}

	/** Hands each bean of a registered extension point to the caller. */
	public <T> void forEach(Class<T> point, PluginCaller<T> caller) {
		// An unregistered point calls nothing, even when beans implement it.
		if (points.contains(point)) {
			// The beans are looked up on every call, in the order the context returns them.
			applicationContext.getBeansOfType(point).values().forEach(caller::call);
		}
	}
}
