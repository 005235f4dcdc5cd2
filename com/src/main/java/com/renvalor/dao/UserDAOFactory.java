/*
 * Hands out a new UserDAO on each call; the DAO holds no fields.
 */
package com.renvalor.dao;

public class UserDAOFactory {

	public static UserDAO getUserDAO() {
		return new UserDAO();
	}
}
