package jes.subsystem.s;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Grants read from the authority tables: users belong to roles (jes_auth_user_role) and roles are
 * granted resource instances of a subsystem (jes_auth_role_res: resource id and instance id).
 */
@Service
public class AuthorityService {
	/** Resource type of the institution grants. */
	private static final String INST = "inst";

	/** The instances of a resource the user is granted through any of their roles. */
	public Set<String> getAllResImpIdByUserId(String ssId, String resId, String userId) {
		// distinct gives an instance once even when two of the user's roles grant it. The
		// LinkedHashSet keeps the sorted order.
		return new LinkedHashSet<>(JdbcSupportDAO.getJdbcTemplate().queryForList("select distinct r.RES_IMP_ID from jes_auth_role_res r "
				+ "join jes_auth_user_role u on u.ROLE_ID=r.ROLE_ID where r.SS_ID=? and r.RES_ID=? and u.USER_ID=? order by r.RES_IMP_ID",
				String.class, ssId, resId, userId));
	}

	/** The institutions the user is granted in the subsystem. */
	public Set<String> getInstAuthority(String userId, String ssId) {
		// The argument order differs from getAllResImpIdByUserId: the user comes first here, the
		// subsystem first there.
		return getAllResImpIdByUserId(ssId, INST, userId);
	}

	/** The users in a role. */
	public List<String> getMembersByRoleId(String roleId) {
		// The list is empty for a role without members.
		return JdbcSupportDAO.getJdbcTemplate().queryForList("select USER_ID from jes_auth_user_role where ROLE_ID=? order by USER_ID", String.class, roleId);
	}
}
