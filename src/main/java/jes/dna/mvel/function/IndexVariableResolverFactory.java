/*
 * Resolves MVEL identifiers to stored index values. isResolveable answers true for every name, and
 * getVariableResolver returns a resolver whose getValue reads indexId, objectId, dataDate,
 * dataAttri and reportCate from the current MvelContext on each call. A name of the form $code
 * looks up the code's table and frequency in jes_index_info, aligns the date to a period date, and
 * reads the dataAttri column for that index, object and date. Any other name, or a lookup that
 * finds nothing, yields BigDecimal.ZERO.
 */
package jes.dna.mvel.function;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.mvel2.MvelContextManager;
import org.mvel2.integration.VariableResolver;
import org.mvel2.integration.VariableResolverFactory;

public class IndexVariableResolverFactory implements VariableResolverFactory {

	@Override
	public VariableResolver createVariable(String name, Object value) {
		return null;
	}

	@Override
	public VariableResolver createIndexedVariable(int index, String name, Object value) {
		return null;
	}

	@Override
	public VariableResolver createVariable(String name, Object value, Class<?> type) {
		return null;
	}

	@Override
	public VariableResolver createIndexedVariable(int index, String name, Object value, Class<?> type) {
		return null;
	}

	@Override
	public VariableResolver setIndexedVariableResolver(int index, VariableResolver variableResolver) {
		return null;
	}

	@Override
	public VariableResolverFactory getNextFactory() {
		return null;
	}

	@Override
	public VariableResolverFactory setNextFactory(VariableResolverFactory resolverFactory) {
		return null;
	}

	@Override
	public VariableResolver getVariableResolver(final String name) {
		return new VariableResolver() {

			@Override
			public String getName() {
				return null;
			}

			@Override
			public Class getType() {
				return null;
			}

			@Override
			public void setStaticType(Class type) {

			}

			@Override
			public int getFlags() {
				return 0;
			}

			@Override
			public Object getValue() {
				// The values are read afresh on every getValue call, so a resolver follows
				// whatever context is current when the expression is evaluated.
				String indexId = (String) MvelContextManager.getContext().get("indexId");
				String objectId = (String) MvelContextManager.getContext().get("objectId");
				String dataDate = (String) MvelContextManager.getContext().get("dataDate");
				String dataAttri = (String) MvelContextManager.getContext().get("dataAttri");
				String reportCate = (String) MvelContextManager.getContext().get("reportCate");
				String tableName = "data_zb_data";

				String indextCate=indexId;
				// Only names starting with $ reach the database; "$123" gives index code 123, and
				// every other name falls through to zero.
				if (name.startsWith("$")) {
					indexId = name.substring(1);
					indextCate=indexId;
					
					// With reportCate "A", the value is searched under INDEX_ID "123_A", while
					// jes_index_info is still queried with the bare code "123".
					if(!StringUtil.isNullValue(reportCate)){indextCate=indexId+"_"+reportCate;}
					
					String selectSql = "SELECT TABLE_NAME,FREQ FROM jes_index_info where INDEX_CODE = ?";

					List<Map<String, Object>> infos = JdbcSupportDAO.getJdbcTemplate().queryForList(selectSql, indexId);

					// An index code that jes_index_info does not list resolves to zero rather than
					// throwing.
					if (infos.size() == 0) {return BigDecimal.ZERO;}

					Map<String, Object> map = infos.get(0);
					
					String freq = String.valueOf(map.get("FREQ"));
					
					// FREQ is taken in its string form and mapped to a FrequenceType, and the
					// period containing dataDate is built from it.
					Frequence currentFreq = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freq));
					
					// a date that is not the period's own date falls back to the previous period
					if (!dataDate.equals(currentFreq.getDataDate())) {
						dataDate = currentFreq.prev().getDataDate();
					}

					// A blank TABLE_NAME keeps the default data_zb_data; a given name is
					// lowercased before use.
					if (!StringUtil.isEmpty(map.get("TABLE_NAME"))) {tableName = String.valueOf(map.get("TABLE_NAME")).toLowerCase();}

					// dataAttri names the column that is read, and the adjusted dataDate, not the
					// context's original, is bound for DATA_DATE.
					String sql = "SELECT " + dataAttri + " FROM " + tableName + " WHERE INDEX_ID = ? AND OBJECT_ID=? AND DATA_DATE=?";

					List<BigDecimal> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { indextCate, objectId, dataDate }, BigDecimal.class);
					// When several rows match, only the first is used; no row gives zero.
					if (list.size() > 0) {
						return list.get(0);
					}

				}
				return BigDecimal.ZERO;
			}

			@Override
			public void setValue(Object value) {
			}
		};
	}

	@Override
	public VariableResolver getIndexedVariableResolver(int index) {
		return null;
	}

	@Override
	public boolean isTarget(String name) {
		return false;
	}

	/**
	 * Answering true for every name makes MVEL route all identifiers here, so any identifier
	 * resolves, and names without a $ prefix read as zero.
	 */
	@Override
	public boolean isResolveable(String name) {
		
		return true;
	}

	@Override
	public Set<String> getKnownVariables() {
		return null;
	}

	@Override
	public int variableIndexOf(String name) {
		return 0;
	}

	@Override
	public boolean isIndexedFactory() {
		return false;
	}

	@Override
	public boolean tiltFlag() {
		return false;
	}

	@Override
	public void setTiltFlag(boolean tilt) {
	 
	}

}
