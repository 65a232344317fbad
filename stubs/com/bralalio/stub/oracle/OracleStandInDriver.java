// Stands in for the Oracle database server (on H2 in Oracle mode) for tests and runs by hand.
// URL: jdbc:oraclestandin:<H2 database part>, e.g. jdbc:oraclestandin:file:./target/db/comp;AUTO_SERVER=TRUE
package com.bralalio.stub.oracle;

import com.bralalio.core.util.format.JavaSqlClobFormat;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * JDBC driver for jdbc:oraclestandin: URLs, standing in for the Oracle driver: it opens an H2
 * database in Oracle mode, creates the shipped schema there on first use, and reports "Oracle" as
 * the database product name. Oracle's (+) outer joins are turned into joins that H2 runs.
 *
 * @see com.bralalio.stub.oracle.SchemaScripts
 * @see com.bralalio.stub.oracle.OuterJoins
 */
public class OracleStandInDriver implements Driver {

    public static final String PREFIX = "jdbc:oraclestandin:";

    private static final Object LOCK = new Object();
    private static final Set<String> READY = ConcurrentHashMap.newKeySet();

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
        // H2 hands out CLOB values as org.h2.jdbc.JdbcClob, which declares only java.sql.NClob;
        // Oracle's own CLOB class is known to the value formats by name, so this one is made known too.
        ValueObjectFormat.setObjectFormat("org.h2.jdbc.JdbcClob", new JavaSqlClobFormat());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String h2Url = h2Url(url.substring(PREFIX.length()));
        Connection h2 = h2Driver().connect(h2Url, info == null ? new Properties() : info);
        try {
            // In-memory databases may vanish when closed, so check their marker every time.
            if (!READY.contains(h2Url)) {
                synchronized (LOCK) {
                    if (!READY.contains(h2Url)) {
                        SchemaScripts.ensureSchema(h2);
                        if (!h2Url.startsWith("jdbc:h2:mem:")) {
                            READY.add(h2Url);
                        }
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            h2.close();
            throw e;
        }
        return wrap(h2);
    }

    /**
     * Builds the H2 URL for the part after the jdbc:oraclestandin: prefix, adding MODE=Oracle and
     * DEFAULT_NULL_ORDERING=HIGH unless the part sets them.
     *
     * @param part the H2 database part of the stand-in URL
     * @return the H2 JDBC URL
     */
    static String h2Url(String part) {
        StringBuilder sb = new StringBuilder("jdbc:h2:").append(part);
        String upper = part.toUpperCase();
        if (!upper.contains(";MODE=")) {
            sb.append(";MODE=Oracle");
        }
        if (!upper.contains(";DEFAULT_NULL_ORDERING=")) {
            sb.append(";DEFAULT_NULL_ORDERING=HIGH");
        }
        return sb.toString();
    }

    /**
     * Makes a new instance of the H2 driver.
     *
     * @return the H2 driver
     * @throws SQLException if H2 (com.h2database:h2) is not on the classpath
     */
    private static Driver h2Driver() throws SQLException {
        try {
            return (Driver) Class.forName("org.h2.Driver", true, OracleStandInDriver.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("H2 (com.h2database:h2) is not on the classpath", e);
        }
    }

    /**
     * Connection that is H2's own except that its metadata says "Oracle" and that the statements it
     * is given, plain and prepared, have their (+) outer joins turned into joins.
     */
    static Connection wrap(final Connection h2) {
        final Connection[] self = new Connection[1];
        self[0] = (Connection) proxy(Connection.class, h2, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                if (m.getName().equals("getMetaData") && m.getParameterTypes().length == 0) {
                    return wrapMetaData((DatabaseMetaData) call(h2, m, a), self[0]);
                }
                if (m.getName().equals("createStatement")) {
                    return wrapStatement((Statement) call(h2, m, a));
                }
                if ((m.getName().startsWith("prepare") || m.getName().equals("nativeSQL")) && a[0] instanceof String) {
                    a[0] = OuterJoins.rewrite((String) a[0]);
                }
                return common(p, h2, m, a);
            }
        });
        return self[0];
    }

    /**
     * Wraps an H2 statement so that the SQL it executes or batches has its (+) outer joins turned into joins.
     *
     * @param st the statement of the H2 connection
     * @return the wrapped statement
     */
    private static Statement wrapStatement(final Statement st) {
        return (Statement) proxy(Statement.class, st, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                if ((m.getName().startsWith("execute") || m.getName().equals("addBatch")) && a != null
                        && a[0] instanceof String) {
                    a[0] = OuterJoins.rewrite((String) a[0]);
                }
                return common(p, st, m, a);
            }
        });
    }

    /**
     * Wraps H2's database metadata so that getDatabaseProductName answers "Oracle" and
     * getConnection answers the wrapping connection.
     *
     * @param md the metadata of the H2 connection
     * @param conn the wrapping connection the metadata belongs to
     * @return the wrapped metadata
     */
    private static DatabaseMetaData wrapMetaData(final DatabaseMetaData md, final Connection conn) {
        return (DatabaseMetaData) proxy(DatabaseMetaData.class, md, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                if (m.getParameterTypes().length == 0) {
                    if (m.getName().equals("getDatabaseProductName")) {
                        return "Oracle";
                    }
                    if (m.getName().equals("getConnection")) {
                        return conn;
                    }
                }
                return common(p, md, m, a);
            }
        });
    }

    /**
     * Makes a proxy for one JDBC interface that passes every call to the handler.
     *
     * @param iface the interface the proxy implements
     * @param target the wrapped H2 object, which only the handler uses
     * @param h the handler that answers the calls
     * @return the proxy
     */
    private static Object proxy(Class<?> iface, Object target, InvocationHandler h) {
        return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] {iface}, h);
    }

    /** equals/hashCode by identity, unwrap/isWrapperFor aware of the proxy, the rest delegated. */
    private static Object common(Object proxy, Object target, Method m, Object[] a) throws Throwable {
        String n = m.getName();
        int argc = m.getParameterTypes().length;
        if (n.equals("equals") && argc == 1) {
            return proxy == a[0];
        }
        if (n.equals("hashCode") && argc == 0) {
            return System.identityHashCode(proxy);
        }
        if (n.equals("toString") && argc == 0) {
            return "OracleStandIn[" + target + "]";
        }
        if ((n.equals("unwrap") || n.equals("isWrapperFor")) && argc == 1 && ((Class<?>) a[0]).isInstance(proxy)) {
            return n.equals("unwrap") ? proxy : Boolean.TRUE;
        }
        return call(target, m, a);
    }

    /**
     * Invokes the method on the H2 object and rethrows what the method itself threw.
     *
     * @param target the H2 object
     * @param m the method to invoke
     * @param a the arguments, or null
     * @return the result of the method
     * @throws Throwable
     */
    private static Object call(Object target, Method m, Object[] a) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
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
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
