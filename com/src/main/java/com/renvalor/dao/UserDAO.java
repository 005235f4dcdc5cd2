/*
 * Reads a user by email and writes a user's password or cookie id by user id, each call on a fresh
 * connection from DBConnection.
 */
package com.renvalor.dao;

import com.renvalor.entity.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserDAO {

	/** The user with that email, or null. */
	public User selectByEmail(String email) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT user_id, email, name, password, verified FROM users WHERE email = ?")) {
			ps.setString(1, email);
			try (ResultSet rs = ps.executeQuery()) {
				// Column positions 1 to 5 must keep matching both the select list and the User
				// constructor's argument order.
				return rs.next() ? new User(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5)) : null;
			}
		}
	}

	public void updatePasswordByUserId(String password, int userId) throws SQLException {
		update("UPDATE users SET password = ? WHERE user_id = ?", password, userId);
	}

	public void updateCookieId(int userId, String cookieId) throws SQLException {
		update("UPDATE users SET cookie_id = ? WHERE user_id = ?", cookieId, userId);
	}

	/**
	 * Both updates share this helper, which binds the value to the first placeholder and the user
	 * id to the second, so every statement passed in must place them in that order; an unknown
	 * user id changes no row and raises nothing.
	 */
	private void update(String sql, String value, int userId) throws SQLException {
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, value);
			ps.setInt(2, userId);
			ps.executeUpdate();
		}
	}
}
