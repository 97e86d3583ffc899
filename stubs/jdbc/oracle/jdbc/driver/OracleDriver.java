/*
 * STAND-IN for Oracle's JDBC driver (oracle.jdbc.driver.OracleDriver), on the test classpath only:
 * Oracle Database can't run on these machines. Applications use Oracle's own driver.
 * It accepts the URL forms the library builds (jdbc:oracle:thin:@host:port:sid,
 * jdbc:oracle:thin:user/password@//host:port/service and jdbc:oracle:oci:@host:port:sid) and hands
 * on to an in-memory H2 database in Oracle mode named after the SID or service, so that dual,
 * sequences, rownum and to_date work. It creates the catalog views USER_TABLES and
 * USER_TAB_COLUMNS over H2's INFORMATION_SCHEMA.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String antes = url.substring(0, url.indexOf('@'));
		String destino = url.substring(url.indexOf('@') + 1);
		String base = destino.substring(Math.max(destino.lastIndexOf(':'), destino.lastIndexOf('/')) + 1);
		String usuario = info.getProperty("user");
		String clave = info.getProperty("password");
		String credenciales = antes.substring(antes.lastIndexOf(':') + 1);
		if (credenciales.contains("/")) {
			usuario = credenciales.substring(0, credenciales.indexOf('/'));
			clave = credenciales.substring(credenciales.indexOf('/') + 1);
		}
		// Unlike Oracle's driver, this opens in-memory H2 named by the SID or service and
		// recreates USER_TABLES and USER_TAB_COLUMNS on every connect.
		Connection cnn = new org.h2.Driver().connect("jdbc:h2:mem:" + base + ";MODE=Oracle;DB_CLOSE_DELAY=-1", credencialesH2(usuario, clave));
		try (Statement st = cnn.createStatement()) {
			st.execute("CREATE OR REPLACE VIEW USER_TABLES AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
					+ " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'");
			// Types other than these keep H2's names, not Oracle's.
			st.execute("CREATE OR REPLACE VIEW USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION COLUMN_ID,"
					+ " CASE WHEN DATA_TYPE LIKE 'CHARACTER%' THEN 'VARCHAR2' WHEN DATA_TYPE LIKE 'TIMESTAMP%' THEN 'DATE'"
					+ " WHEN DATA_TYPE IN ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN 'NUMBER'"
					+ " ELSE DATA_TYPE END DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_SCHEMA");
		}
		return cnn;
	}

	private static Properties credencialesH2(String usuario, String clave) {
		Properties propiedades = new Properties();
		propiedades.setProperty("user", usuario == null ? "" : usuario);
		propiedades.setProperty("password", clave == null ? "" : clave);
		return propiedades;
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
