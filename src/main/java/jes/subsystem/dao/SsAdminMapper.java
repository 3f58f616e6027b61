package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SsAdmin;

import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of jes_ss_admin, the administrators of each subsystem.
 */
public interface SsAdminMapper {
	/**
	 * There is one row per subsystem the user administers, and an empty list if there is none.
	 */
	@Select("select SS_ID ssId,USER_ID userId from jes_ss_admin where USER_ID=#{userId}")
	List<SsAdmin> getSsAdminByUserId(String userId);
}
