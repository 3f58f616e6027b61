package jes.tools.frequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frequencies offered on the pages, as {@code key} (the code) and {@code value} (its name).
 */
public class FrequenceModel {
	private FrequenceModel() {
	}

	/** The frequencies of a subsystem; every subsystem offers all of them. */
	public static List<Map<String, String>> getFreqs(String ssId) {
		List<Map<String, String>> freqs = new ArrayList<Map<String, String>>();
		for (FrequenceType type : FrequenceType.values()) {
			Map<String, String> freq = new HashMap<String, String>();
			freq.put("key", type.name());
			freq.put("value", type.getCnName());
			freqs.add(freq);
		}
		return freqs;
	}
}
