/*
 * Hands out a new UserOrgDAO on each call; the DAO holds no fields.
 */
package com.renvalor.dao;

public class UserOrgDAOFactory {

	public static UserOrgDAO getUserOrgDAO() {
		return new UserOrgDAO();
	}
}
