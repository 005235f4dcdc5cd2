package com.renvalor.common.servlet;

import com.renvalor.dao.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SigninServletExternal {

	/** Records the user's cloud trial for the app the first time; an existing one stays as it is. */
	public static void checkAndInsertCloudTrial(int userId, String app) throws SQLException {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO cloud_trial (user_id, app) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM cloud_trial WHERE user_id = ? AND app = ?)")) {
			ps.setInt(1, userId);
			ps.setString(2, app);
			ps.setInt(3, userId);
			ps.setString(4, app);
			ps.executeUpdate();
		}
	}
}
