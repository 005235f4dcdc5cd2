/*
 * Background job that makes one given user super admin in the teams returned by a role-based
 * query. map looks up the super-admin role and asks the user-org DAO for the ids of teams where
 * that role is missing. For each team, it either changes the user's existing row to the role or
 * inserts a new row carrying it. It returns TRUE once every team is handled and FALSE if any
 * lookup or write throws; teams handled before a failure keep their new mapping.
 */
package com.renvalor.yccloud.servlet;

import com.renvalor.dao.RoleDAO;
import com.renvalor.dao.RoleDAOFactory;
import com.renvalor.dao.UserOrgDAO;
import com.renvalor.dao.UserOrgDAOFactory;
import com.renvalor.entity.Role;
import com.renvalor.entity.User;
import com.renvalor.entity.UserOrg;
import com.renvalor.framework.entity.RoleEnum;
import com.renvalor.framework.executor.RunnableJob;
import com.renvalor.util.ExceptionUtil;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This job maps the given user as super admin with existing teams.
 * User will be super admin in all existing teams.
 *
 */
public class SuperAdminOrgMapperAsyncProcessor extends RunnableJob {

	private static final Logger s_logger = LogManager.getLogger(SuperAdminOrgMapperAsyncProcessor.class);
	
	/**
	 * User to promote; its id keys every lookup and write in map, and its email is used only in
	 * log messages.
	 */
	private User user;
	
	public SuperAdminOrgMapperAsyncProcessor() {
		super();
	}
	
	/**
	 * @param user
	 */
	public SuperAdminOrgMapperAsyncProcessor(User user) {
		super();
		this.user = user;
	}

	/**
	 * Delegates to map and returns its Boolean as the job's result; map catches its own
	 * exceptions, so this normally reports failure as FALSE.
	 */
	public Object doWork() throws Exception {
		return this.map();
	}
	
	/**
	 * This method maps the user as super admin with all existing teams
	 */
	private Boolean map() {
		s_logger.info("Started background job. Mapping super admin " + this.user.getUserId() + " with all existing teams...");
		try {
			RoleDAO roleDao = RoleDAOFactory.getRoleDAO();
			Role role = roleDao.selectByRole(RoleEnum.SUPER_ADMIN.name());
			UserOrgDAO userOrgDao = UserOrgDAOFactory.getUserOrgDAO();
			List<Integer> orgIds = userOrgDao.selectAllOrgIdsWhereUserNotSuperAdmin(role.getRoleId());
			s_logger.info("List of all teams where user " + this.user.getEmail() + " is not super admin: " + orgIds);
			for(int orgId : orgIds) {
				UserOrg userOrg = userOrgDao.selectByUserIdOrgId(this.user.getUserId(), orgId);
				// A null row means the user has no membership in this team yet, so a new row with
				// the role is inserted; otherwise only the role on the existing row changes.
				if(userOrg != null) {
					userOrgDao.updateAdminByUserId(role.getRoleId(), this.user.getUserId(), orgId);
					s_logger.info("User " + this.user.getEmail() + " updated super admin in team " + orgId);
				} else {
					userOrgDao.insert(this.user.getUserId(), orgId, Boolean.TRUE, "n/a", role.getRoleId());
					s_logger.info("User " + this.user.getEmail() + " assigned to super admin in team " + orgId);
				}
			}
			s_logger.info("Completed background job. Mapped userId " + this.user.getUserId() + " super admin with all existing team...");
			return Boolean.TRUE;
		} catch (Exception e) {
			s_logger.error("Failed to run background job to map userId " + this.user.getUserId() + " super admin with existing teams - " + ExceptionUtil.getDetails(e));
			return Boolean.FALSE;
		}
	}
}
