package com.renvalor.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Hands out connections to the H2 database named by the setting yc.db.url; the schema is
 * created from schema.sql on first use.
 */
public class DBConnection {

	public static final String DEFAULT_URL = "jdbc:h2:./yc-db;AUTO_SERVER=TRUE";

	private static boolean s_schemaCreated = false;

	public static synchronized Connection getConnection() throws SQLException {
		Connection con = DriverManager.getConnection(System.getProperty("yc.db.url", DEFAULT_URL));
		if (!s_schemaCreated) {
			try (Statement st = con.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			}
			s_schemaCreated = true;
		}
		return con;
	}
}
