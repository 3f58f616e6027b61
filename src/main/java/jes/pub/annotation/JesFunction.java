package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method as a function of the index expression language; the expression
 * engine finds it by reflection and registers it under {@link #name()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JesFunction {
	/** The group the function belongs to. */
	String type();

	/** The name expressions call it by. */
	String name();

	/** The expression types it may be used in. */
	String usingTypes();

	/**
	 * Free text telling what the function does.
	 */
	String description();

	/**
	 * How an expression calls the function.
	 */
	String usage();
}
