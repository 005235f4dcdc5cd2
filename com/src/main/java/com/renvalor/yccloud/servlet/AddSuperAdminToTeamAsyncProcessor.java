/*
 * Background job that gives each user holding the super-admin role that role in one team,
 * identified by orgId. doWork calls map, which looks up the super-admin role and fetches the ids
 * of users linked to it. For each id, map updates the user's existing row in the team to that
 * role, or inserts a new row with it. It returns TRUE when every user is processed and FALSE if
 * any step throws, in which case users handled before the failure keep their new mapping.
 */
package com.renvalor.yccloud.servlet;

import com.renvalor.dao.RoleDAO;
import com.renvalor.dao.RoleDAOFactory;
import com.renvalor.dao.UserOrgDAO;
import com.renvalor.dao.UserOrgDAOFactory;
import com.renvalor.entity.Role;
import com.renvalor.entity.UserOrg;
import com.renvalor.framework.entity.RoleEnum;
import com.renvalor.framework.executor.RunnableJob;
import com.renvalor.util.ExceptionUtil;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddSuperAdminToTeamAsyncProcessor extends RunnableJob {

	private static final Logger s_logger = LogManager.getLogger(AddSuperAdminToTeamAsyncProcessor.class);
	
	/**
	 * Team to map users into; it stays 0 when the no-argument constructor is used.
	 */
	private int orgId;

	public AddSuperAdminToTeamAsyncProcessor() {
		super();
	}
	
	/**
	 * @param orgId
	 */
	public AddSuperAdminToTeamAsyncProcessor(int orgId) {
		super();
		this.orgId = orgId;
	}

	@Override
	public Object doWork() throws Exception {
		return this.map();
	}
	
	/**
	 * This method maps all super admins with newly created organization.
	 */
	private Boolean map() {
		s_logger.info("Started background job. Mapping all super admin with newly created team_id " + this.orgId);
		try {
			RoleDAO roleDao = RoleDAOFactory.getRoleDAO();
			Role role = roleDao.selectByRole(RoleEnum.SUPER_ADMIN.name());
			UserOrgDAO userOrgDao = UserOrgDAOFactory.getUserOrgDAO();
			List<Integer> saList = userOrgDao.selectAllSuperAdmin(role.getRoleId());
			s_logger.info("List of super admins those will be mapped with team " + this.orgId + ": " + saList);
			// Each user is looked up in the team first, so an existing membership row is updated
			// rather than a second row inserted.
			for(int saUser : saList) {
				UserOrg userOrg = userOrgDao.selectByUserIdOrgId(saUser, this.orgId);
				if(userOrg != null) {
					userOrgDao.updateAdminByUserId(role.getRoleId(), userOrg.getUserId(), this.orgId);
					s_logger.info("User " + userOrg.getEmail() + " updated to super admin in team " + this.orgId);
				} else {
					userOrgDao.insert(saUser, this.orgId, Boolean.TRUE, "n/a", role.getRoleId());
					s_logger.info("User " + saUser + " assigned to super admin role in team " + this.orgId);
				}
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			s_logger.error("Failed to map all super admins with newly created team " + this.orgId + ", due to - " + ExceptionUtil.getDetails(e));
			return Boolean.FALSE;
		}
	}
}
