package jes.utils;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Copies bean properties between objects of different classes.
 */
public final class BeanUtil {
	private BeanUtil() {
	}

	/** Copies each non-null readable property of the source to the target's writable property of the same name, converting the type. */
	public static void copyProperties(Object source, Object target) {
		BeanWrapper s = new BeanWrapperImpl(source);
		BeanWrapper t = new BeanWrapperImpl(target);
		for (PropertyDescriptor p : s.getPropertyDescriptors()) {
			String name = p.getName();
			if (p.getReadMethod() != null && t.isWritableProperty(name)) {
				Object v = s.getPropertyValue(name);
				// Null source values are skipped, so they never clear a target value. class has no
				// setter, so it is passed over.
				if (v != null) {
					t.setPropertyValue(name, v);
				}
			}
		}
	}
}
