package jes.subsystem.dao;

import java.util.List;

import jes.tools.Entry;

import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of jes_summary_type, the summary types each subsystem offers.
 */
public interface SummaryTypeMapper {
	/** The subsystem's summary types: key the type id, value its name. */
	@Select("select SUMMARY_TYPE,SUMMARY_NAME from jes_summary_type where SS_ID=#{ssId} order by SUMMARY_TYPE")
	@Results({ @Result(property = "key", column = "SUMMARY_TYPE"), @Result(property = "value", column = "SUMMARY_NAME") })
	List<Entry<String, String>> getSummaryTypesBySsId(String ssId);
}
