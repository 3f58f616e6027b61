/*
 * Renders Velocity templates loaded from the classpath. A single engine, configured and
 * initialised once when the class loads, is shared by every merge call. Each call copies the given
 * map into a fresh context, resolves the path, and returns the merged text.
 */
package jes.utils;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Merges Velocity templates found on the classpath.
 */
public final class TextTemplateUtil {
	private static final VelocityEngine ENGINE;

	static {
		Properties p = new Properties();
		// Registers the classpath loader as the one resource loader, so template paths resolve
		// from the classpath root.
		p.setProperty("resource.loaders", "class");
		p.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		p.setProperty("resource.default_encoding", "UTF-8");
		ENGINE = new VelocityEngine(p);
		ENGINE.init();
	}

	private TextTemplateUtil() {
	}

	public static String mergingByClassPath(String path) {
		return mergingByClassPath(path, null);
	}

	/** The template at the classpath path ("vm/x.js" or "/vm/x.js") merged with the map's values. */
	public static String mergingByClassPath(String path, Map<String, ?> map) {
		VelocityContext context = new VelocityContext();
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				context.put(e.getKey(), e.getValue());
			}
		}
		StringWriter out = new StringWriter();
		// Leading slashes are stripped, so "/vm/x.js" and "vm/x.js" name the same template.
		ENGINE.getTemplate(path.replaceFirst("^/+", ""), "UTF-8").merge(context, out);
		return out.toString();
	}
}
