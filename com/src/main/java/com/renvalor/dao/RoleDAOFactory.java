/*
 * Hands out a new RoleDAO on each call; the DAO holds no fields.
 */
package com.renvalor.dao;

public class RoleDAOFactory {

	public static RoleDAO getRoleDAO() {
		return new RoleDAO();
	}
}
