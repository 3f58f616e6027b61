package jes.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Text helpers: empty checks, defaults, ${key} filling, JSON conversion, hashes and ids.
 */
public final class StringUtil {
	/**
	 * Properties the target type lacks are ignored instead of failing the read.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * The key is everything up to the first closing brace and cannot be empty, so "${}" is left
	 * alone.
	 */
	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	private StringUtil() {
	}

	/** True for null, an empty text, buffer, collection, map or array. */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Any other type, primitive arrays included, is never empty.
		return o instanceof Object[] && ((Object[]) o).length == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/** True for null or text of blanks only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** True for null, blank text or the word "null". */
	public static boolean isNullValue(String s) {
		// isBlank runs first, so trim is never reached with null.
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}

	/** True when the value is the flag Y (either case). */
	public static boolean isY(Object o) {
		// Goes through toString, so any object whose text is Y or y counts.
		return o != null && "Y".equalsIgnoreCase(o.toString().trim());
	}

	/** The value, or the default when the value is null or empty. */
	public static String nvl(String s, String def) {
		// Only null or empty text takes the default; blank text is kept.
		return isEmpty(s) ? def : s;
	}

	/** The value, or the default when the value is a null value (see {@link #isNullValue}). */
	public static String nvlFilterNUll(String s, String def) {
		return isNullValue(s) ? def : s;
	}

	/** The trimmed text of the value; "" for null. */
	public static String trim(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** The text of the value; "" for null. */
	public static String convertToStr(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The display text "[id] name". */
	public static String idNameText(String id, String name) {
		// Example: id "7" and a null name give "[7] ".
		return "[" + nvl(id, "") + "] " + nvl(name, "");
	}

	public static String collectionToDelimitedString(Collection<?> c, String delim) {
		StringBuilder sb = new StringBuilder();
		for (Object o : c) {
			// The delimiter depends on the buffer, not the position: [ "", "a" ] with "," gives
			// "a"; null elements add the text null.
			sb.append(sb.length() > 0 ? delim : "").append(o);
		}
		return sb.toString();
	}

	/** The text cut to at most max characters. */
	public static String safeCut(String s, int max) {
		// A negative max makes substring throw.
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}

	/** A random 32-character id (a UUID without dashes). */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Fills each ${key} of the template with the map's value; unknown keys stay as they are. */
	public static String makeTruthString(String template, Map<String, ?> map) {
		if (template == null || map == null) {
			return template;
		}
		Matcher m = VAR.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1);
			// An unknown key puts back its own ${key} text; a null value becomes empty text.
			String v = map.containsKey(key) ? convertToStr(map.get(key)) : m.group();
			// Quoted so $ and \ in values go in literally instead of being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		return m.appendTail(sb).toString();
	}

	/** The MD5 hex digest of the text in the charset, upper case when upper is set. */
	public static String md5(String s, String charset, boolean upper) {
		try {
			// Null text hashes as empty text; an unknown charset name ends in the
			// IllegalStateException.
			byte[] d = MessageDigest.getInstance("MD5").digest(convertToStr(s).getBytes(Charset.forName(charset)));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two hex digits per byte, so the result is always 32 characters.
				sb.append(String.format(upper ? "%02X" : "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String jsonFromObject(Object o) {
		try {
			return JSON.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A JSON array of objects as a list of maps, each value as text. */
	public static List<Map<String, String>> listFromjson(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Null or blank JSON gives an empty list instead of an error.
		if (isBlank(json)) {
			return list;
		}
		try {
			for (Map<String, Object> m : JSON.readValue(json, new TypeReference<List<Map<String, Object>>>() {})) {
				Map<String, String> r = new LinkedHashMap<String, String>();
				for (Map.Entry<String, Object> e : m.entrySet()) {
					// Nested objects and arrays become the toString text of their Map or List, not
					// JSON.
					r.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
				}
				list.add(r);
			}
		} catch (Exception e) {
			// Malformed JSON or a top level that is not an array of objects ends here.
			throw new IllegalArgumentException(e);
		}
		return list;
	}

	public static <T> T objectFormJson(String json, Class<T> type) {
		try {
			return JSON.readValue(json, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
