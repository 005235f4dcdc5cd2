/*
 * Looks up a role's id by its name, opening and closing its own connection on each call.
 */
package com.renvalor.dao;

import com.renvalor.entity.Role;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RoleDAO {

	/** The role of that name, or null. */
	public Role selectByRole(String name) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT role_id FROM role WHERE name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read and there is no ORDER BY, so a name held by several
				// rows gives whichever row the database returns first.
				return rs.next() ? new Role(rs.getInt(1)) : null;
			}
		}
	}
}
