package jes.dna.mvel.function;

import jes.pub.annotation.JesFunction;

/**
 * Describes one registered index function (name, group, where it may be used, description and
 * usage), as read from its {@link JesFunction} annotation.
 */
public class IndexExpressModel {
	private final String type;
	private final String name;
	private final String usingTypes;
	private final String description;
	private final String usage;

	/**
	 * Reads each annotation attribute once. Every field is final and a String, so the model cannot
	 * change after construction.
	 */
	public IndexExpressModel(JesFunction f) {
		type = f.type();
		name = f.name();
		usingTypes = f.usingTypes();
		description = f.description();
		usage = f.usage();
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUsingTypes() {
		return usingTypes;
	}

	public String getDescription() {
		return description;
	}

	public String getUsage() {
		return usage;
	}
}
