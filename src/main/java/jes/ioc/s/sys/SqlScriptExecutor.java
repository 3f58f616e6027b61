package jes.ioc.s.sys;

import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Runs the scripts stored in jes_script for a subsystem, purpose and resource id on a database,
 * with each ${key} filled from a map. A script's statements end with a semicolon at the end of a
 * line.
 */
@Service
public class SqlScriptExecutor {
	public void exec(JdbcTemplate jdbcTemplate, String ssId, String forWhat, String resId, Map<String, ?> context) {
		// Scripts are read from the framework's own database, but their statements run on the
		// template passed in.
		for (String script : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select SCRIPT_CONTENT from jes_script where SS_ID=? and FOR_WHAT=? and RES_ID=?", String.class, ssId, forWhat, resId)) {
			// A statement ends only at a semicolon followed by optional blanks and a line end or
			// the input's end. For example, "a;\r\nb;" gives "a" and "b", while "x;y" stays one
			// statement.
			for (String sql : StringUtil.makeTruthString(script, context).split(";[ \\t]*(\\r?\\n|$)")) {
				// This skips blank pieces, such as those left between empty lines.
				if (!sql.trim().isEmpty()) {
					jdbcTemplate.execute(sql.trim());
				}
			}
		}
	}
}
