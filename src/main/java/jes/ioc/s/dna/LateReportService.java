/*
 * Fills an index by inserting, for each OBJECT_ID, the largest V0 among its child indexes on the
 * data date. Rows are read from data_zb_data, written into the index's own table or data_zb_data,
 * and tagged FILL when the fill flag is Y, otherwise FINISH.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.List;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LateReportService implements IIndexCalcService {
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		String currentState = "FINISH";
		String tableName = "data_zb_data";
		// The index must exist, because info is used without a null check.
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}
		// Children are found by this index's code, and each child code adds one placeholder to the
		// IN list.
		List<DnaIndexInfo> list = dnaIndexInfoService.selectByPId(info.getIndexCode());
		List<Object> params = new ArrayList<Object>();
		// Parameter order must follow the placeholders. With two children the SQL is SELECT ?,?,?
		// … IN (?,?) AND DATA_DATE=?, and the params are [state, indexId, date, c1, c2, date].
		params.add(currentState);
		params.add(indexId);
		params.add(dataDate);
		StringBuilder indexIds = new StringBuilder();
		for (DnaIndexInfo dnaIndexInfo : list) {
			if (indexIds.length()>0) {
				indexIds.append(",");
			}
			indexIds.append("?");
			params.add(dnaIndexInfo.getIndexCode());
		}
		params.add(dataDate);
		String sql = "SELECT ?,?,?, OBJECT_ID ,MAX(V0) FROM data_zb_data WHERE INDEX_ID " +
				"IN (" + indexIds + ") AND DATA_DATE=? GROUP BY OBJECT_ID";
		// INSERT … SELECT writes one row per OBJECT_ID in a single statement, with the three
		// constants filling CURRENT_STEP, INDEX_ID and DATA_DATE.
		String insertSql = "INSERT INTO "+tableName+" (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0"+" )"
				+ sql;
		JdbcSupportDAO.getJdbcTemplate().update(insertSql, params.toArray());
	}

}
