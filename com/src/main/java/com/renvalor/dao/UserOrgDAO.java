/*
 * Queries and changes the user_org rows that tie users to teams with a role: id lists filtered by
 * role id, one membership joined with its user's email, a role update and an insert. Each method
 * opens its own connection, so no two calls share a transaction.
 */
package com.renvalor.dao;

import com.renvalor.entity.UserOrg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Team (org) memberships.
 */
public class UserOrgDAO {

	/** Ids of the users who hold the role in any team. */
	public List<Integer> selectAllSuperAdmin(int roleId) throws SQLException {
		// DISTINCT lists a user who holds the role in several teams only once, and ORDER BY gives
		// ascending ids.
		return selectIds("SELECT DISTINCT user_id FROM user_org WHERE role_id = ? ORDER BY user_id", roleId);
	}

	/** Ids of the teams that have a member without the role. */
	public List<Integer> selectAllOrgIdsWhereUserNotSuperAdmin(int roleId) throws SQLException {
		// A team is listed when any one of its rows has a different role, even if other members
		// hold this one; in SQL a row with a null role_id matches neither this query nor the one
		// above.
		return selectIds("SELECT DISTINCT org_id FROM user_org WHERE role_id <> ? ORDER BY org_id", roleId);
	}

	/** The membership, or null. */
	public UserOrg selectByUserIdOrgId(int userId, int orgId) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT uo.user_id, u.email FROM user_org uo LEFT JOIN users u ON u.user_id = uo.user_id WHERE uo.user_id = ? AND uo.org_id = ?")) {
			ps.setInt(1, userId);
			ps.setInt(2, orgId);
			try (ResultSet rs = ps.executeQuery()) {
				// The LEFT JOIN keeps a membership whose user row is missing, and that membership
				// then gets a null email.
				return rs.next() ? new UserOrg(rs.getInt(1), rs.getString(2)) : null;
			}
		}
	}

	/** Sets the member's role in the team. */
	public void updateAdminByUserId(int roleId, int userId, int orgId) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE user_org SET role_id = ? WHERE user_id = ? AND org_id = ?")) {
			ps.setInt(1, roleId);
			ps.setInt(2, userId);
			ps.setInt(3, orgId);
			ps.executeUpdate();
		}
	}

	public void insert(int userId, int orgId, Boolean inviteAccepted, String inviteToken, int roleId) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO user_org (user_id, org_id, invite_accepted, invite_token, role_id) VALUES (?, ?, ?, ?, ?)")) {
			ps.setInt(1, userId);
			ps.setInt(2, orgId);
			// setBoolean takes a primitive, so a null inviteAccepted throws NullPointerException
			// on unboxing before the insert runs.
			ps.setBoolean(3, inviteAccepted);
			ps.setString(4, inviteToken);
			ps.setInt(5, roleId);
			ps.executeUpdate();
		}
	}

	/**
	 * The role id fills the only placeholder, so any SQL passed here must have exactly one
	 * parameter and an integer first column.
	 */
	private List<Integer> selectIds(String sql, int roleId) throws SQLException {
		List<Integer> ids = new ArrayList<>();
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setInt(1, roleId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		}
		return ids;
	}
}
