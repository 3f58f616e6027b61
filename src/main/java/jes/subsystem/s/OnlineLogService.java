package jes.subsystem.s;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.springframework.stereotype.Service;

/**
 * The progress log of background jobs, kept in jes_online_log and read back by thread id. A job
 * ends its log with a finish flag row.
 */
@Service
public class OnlineLogService {
	/**
	 * Times are kept to the millisecond. Reading still orders by LOG_ID.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/** Request keys the log can be filtered by, and their columns. */
	private static final Map<String, String> FILTERS = Map.of("threadId", "THREAD_ID", "userId", "USER_ID", "logLevel", "LOG_LEVEL");

	private void insert(String threadId, String level, String msg, String userId, String finishFlag) {
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_online_log (THREAD_ID,USER_ID,LOG_LEVEL,LOG_MSG,LOG_TIME,FINISH_FLAG) values (?,?,?,?,?,?)",
				threadId, userId, level, msg, LocalDateTime.now().format(TIME), finishFlag);
	}

	public void info(String threadId, String msg, String userId) {
		insert(threadId, "INFO", msg, userId, "N");
	}

	public void warn(String threadId, String msg, String userId) {
		insert(threadId, "WARN", msg, userId, "N");
	}

	public void error(String threadId, String msg, String userId) {
		insert(threadId, "ERROR", msg, userId, "N");
	}

	public void insertOnlineLog(String threadId, String msg, String userId) {
		info(threadId, msg, userId);
	}

	/** Logs under the thread id and user of the current login. */
	public void insertOnlineLog(String msg) {
		Login login = LoginManager.getLogin();
		// Without a login, the row is written with a null thread id and user.
		info(login == null ? null : login.getThreadId(), msg, login == null ? null : login.getUserId());
	}

	/** Marks the thread's log finished. */
	public void insertFinishFlag(String threadId, String userId) {
		// The finish row is INFO level with the message finish and flag Y. Every other row has N.
		insert(threadId, "INFO", "finish", userId, "Y");
	}

	public List<HashMap<String, String>> getDnaOwlOnlineLogs(int start, int limit, Map<String, String> condition) {
		List<Object> args = new ArrayList<>();
		// The quoted aliases keep camel-case keys such as logId, whatever case the database uses.
		String sql = "select LOG_ID \"logId\",THREAD_ID \"threadId\",USER_ID \"userId\",LOG_LEVEL \"logLevel\",LOG_MSG \"logMsg\","
				+ "LOG_TIME \"logTime\",FINISH_FLAG \"finishFlag\" from jes_online_log" + where(condition, args) + " order by LOG_ID limit ? offset ?";
		// These come after the where values, matching the placeholder order: limit first, then
		// offset.
		args.add(limit);
		args.add(start);
		List<HashMap<String, String>> list = new ArrayList<>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray())) {
			HashMap<String, String> m = new LinkedHashMap<>();
			// Numbers and times become their toString text, and nulls stay null.
			row.forEach((k, v) -> m.put(k, v == null ? null : v.toString()));
			list.add(m);
		}
		return list;
	}

	public int getDnaOwlOnlineLogCount(Map<String, String> condition) {
		List<Object> args = new ArrayList<>();
		String sql = "select count(*) from jes_online_log" + where(condition, args);
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, args.toArray());
	}

	/** A WHERE clause over the non-blank condition values whose keys name a column. */
	private static String where(Map<String, String> condition, List<Object> args) {
		StringBuilder sb = new StringBuilder();
		FILTERS.forEach((key, column) -> {
			String v = condition == null ? null : condition.get(key);
			// Blank values are skipped and the others trimmed. Only keys in FILTERS reach the SQL,
			// and only as placeholders.
			if (v != null && !v.trim().isEmpty()) {
				sb.append(sb.length() == 0 ? " where " : " and ").append(column).append("=?");
				args.add(v.trim());
			}
		});
		return sb.toString();
	}
}
