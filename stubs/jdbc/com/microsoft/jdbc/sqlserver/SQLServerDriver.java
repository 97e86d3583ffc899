/*
 * STAND-IN for the SQL Server JDBC driver class com.microsoft.jdbc.sqlserver.SQLServerDriver, on
 * the test classpath only: that driver is not served anywhere and SQL Server can't run on these
 * machines. It accepts jdbc:microsoft:sqlserver://host:port;DatabaseName=db and hands on to an
 * in-memory H2 database in MSSQLServer mode named after the database.
 */
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:microsoft:sqlserver://");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String base = "master";
		for (String parte : url.split(";")) {
			if (parte.toLowerCase().startsWith("databasename=")) {
				base = parte.substring(parte.indexOf('=') + 1);
			}
		}
		// Opens in-memory H2 named by DatabaseName (default master), never a SQL Server as the
		// real driver does.
		return new org.h2.Driver().connect("jdbc:h2:mem:" + base + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
