/*
 * Reads a user's academy payment rows and wraps each row's active flag in an AcademyPaymentData,
 * one object per row.
 */
package com.renvalor.academy.dao;

import com.renvalor.academy.entity.AcademyPaymentData;
import com.renvalor.dao.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AcademyPaymentDAO {

	/** The user's academy payments, latest first. */
	public List<AcademyPaymentData> selectByUserId(int userId) throws SQLException {
		// Only the active column is selected, so each entry carries nothing but that flag; a user
		// with no rows gets an empty list, never null.
		List<AcademyPaymentData> payments = new ArrayList<>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT active FROM academy_payment WHERE user_id = ? ORDER BY payment_id DESC")) {
			ps.setInt(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					payments.add(new AcademyPaymentData(rs.getBoolean(1)));
				}
			}
		}
		return payments;
	}
}
