package com.renvalor.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Runs the tests' own SQL against the database of the yc.db.url setting. */
public class TestDB {

	public static void sql(String sql) throws Exception {
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	/** The first column of the first row, or null. */
	public static String query(String sql) throws Exception {
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
