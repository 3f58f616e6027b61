package jes.subsystem.dao;

import jes.pub.entity.JesScript;

import org.apache.ibatis.annotations.Insert;

/**
 * MyBatis mapper of jes_script, the scripts stored per subsystem, purpose and resource id.
 */
public interface JesScriptMapper {
	/** Inserts the non-null properties only. */
	@Insert("<script>insert into jes_script <trim prefix='(' suffix=')' suffixOverrides=','><if test='ssId!=null'>SS_ID,</if>"
			+ "<if test='forWhat!=null'>FOR_WHAT,</if><if test='resId!=null'>RES_ID,</if><if test='scriptContent!=null'>SCRIPT_CONTENT,</if></trim>"
			+ "<trim prefix='values (' suffix=')' suffixOverrides=','><if test='ssId!=null'>#{ssId},</if><if test='forWhat!=null'>#{forWhat},</if>"
			+ "<if test='resId!=null'>#{resId},</if><if test='scriptContent!=null'>#{scriptContent},</if></trim></script>")
	int insertSelective(JesScript record);
}
