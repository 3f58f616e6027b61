package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Reads the framework dictionary jes_dictionary by type. Entries are read afresh on each call,
 * so a change made through DictionaryMapper shows at once.
 */
@Service
public class DictionaryService {
	/**
	 * getInstance hands out this separate instance, not the Spring bean. It has no fields, so both
	 * behave alike.
	 */
	private static final DictionaryService INSTANCE = new DictionaryService();

	public static DictionaryService getInstance() {
		return INSTANCE;
	}

	/** The entries of a type in key order, each a map with "key" and "value". */
	public List<Map<String, String>> getDictListFromCache(String type) {
		return JdbcSupportDAO.getJdbcTemplate().query("select DICT_KEY,DICT_VALUE from jes_dictionary where DICT_TYPE=? order by DICT_KEY", (rs, i) -> {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("key", rs.getString(1));
			m.put("value", rs.getString(2));
			return m;
		}, type);
	}

	/** The entries of a type by their key. */
	public Map<String, Map<String, String>> getDictMapFromCache(String type) {
		Map<String, Map<String, String>> map = new LinkedHashMap<>();
		for (Map<String, String> m : getDictListFromCache(type)) {
			// If a key appears in more than one row, the last row's entry wins but keeps the key's
			// first position.
			map.put(m.get("key"), m);
		}
		return map;
	}
}
