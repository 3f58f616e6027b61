/*
 * Inserts one business audit record into jes_audit_log, binding each AuditLog property to the
 * column of the same meaning.
 */
package jes.subsystem.dao;

import jes.pub.entity.AuditLog;

import org.apache.ibatis.annotations.Insert;

/**
 * MyBatis mapper of the business audit log jes_audit_log.
 */
public interface AuditLogMapper {
	/**
	 * Returns the inserted row count. jdbcType VARCHAR lets MyBatis bind a null property without
	 * guessing its type.
	 */
	@Insert("insert into jes_audit_log (SS_ID,OPER_TYPE,OPER_USER,OPER_DATE_TIME,OPER_OBJECT_KEY,OPER_CONTENT) values (#{ssId,jdbcType=VARCHAR},"
			+ "#{operType,jdbcType=VARCHAR},#{operUser,jdbcType=VARCHAR},#{operDateTime,jdbcType=VARCHAR},#{operObjectKey,jdbcType=VARCHAR},#{operContent,jdbcType=VARCHAR})")
	int insert(AuditLog record);
}
