// Stands in for the Oracle database server (on H2 in Oracle mode) for tests and runs by hand:
// runs the shipped DDL (classpath folder sql/, *.sql sorted by name) once into a database lacking it.
// It also creates the USER_TAB_COLS/USER_COL_COMMENTS dictionary views there.
package com.bralalio.stub.oracle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Creates the shipped schema in a stand-in database: runs the sql/*.sql scripts found on the
 * classpath once and lists them in the marker table STANDIN_SCHEMA_VERSION.
 * Also provides the Oracle dictionary views in DICTIONARY.
 */
final class SchemaScripts {

    static final String MARKER = "STANDIN_SCHEMA_VERSION";

    /**
     * Oracle's user dictionary views that the project reads, over the columns of the current schema,
     * with Oracle's names for the column types that the schema uses (DATE is H2's TIMESTAMP(0)).
     */
    static final String[] DICTIONARY = {
        "CREATE VIEW IF NOT EXISTS USER_TAB_COLS AS SELECT TABLE_NAME, COLUMN_NAME, CASE"
            + " WHEN DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR'"
            + " WHEN DATA_TYPE IN ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT') THEN 'NUMBER'"
            + " WHEN DATA_TYPE = 'TIMESTAMP' AND DATETIME_PRECISION = 0 THEN 'DATE'"
            + " WHEN DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'"
            + " ELSE DATA_TYPE END DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_SCHEMA",
        "CREATE VIEW IF NOT EXISTS USER_COL_COMMENTS AS SELECT TABLE_NAME, COLUMN_NAME, REMARKS COMMENTS"
            + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_SCHEMA"
    };

    private SchemaScripts() {
    }

    /**
     * Creates the DICTIONARY views where they are missing, also in a database made before they were
     * added; runs every sql/*.sql unless the marker table exists, then creates the marker listing the
     * scripts. H2 commits DDL at once, so a script that fails half way leaves its earlier tables behind.
     */
    static void ensureSchema(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            for (String sql : DICTIONARY) {
                st.execute(sql);
            }
        }
        if (hasMarker(c)) {
            return;
        }
        Map<String, String> scripts;
        try {
            scripts = findScripts();
        } catch (IOException | URISyntaxException e) {
            throw new SQLException("cannot read the sql/ scripts", e);
        }
        if (scripts.isEmpty()) {
            return; // nothing shipped (yet): leave no marker, so a later run with scripts fills the database
        }
        boolean auto = c.getAutoCommit();
        c.setAutoCommit(false);
        try (Statement st = c.createStatement()) {
            for (Map.Entry<String, String> script : scripts.entrySet()) {
                for (String sql : split(script.getValue())) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException("sql/" + script.getKey() + ": " + e.getMessage() + "\n" + sql, e);
                    }
                }
            }
            st.execute("CREATE TABLE " + MARKER + " (SCRIPT VARCHAR2(200) PRIMARY KEY)");
            for (String name : scripts.keySet()) {
                st.execute("INSERT INTO " + MARKER + " VALUES ('" + name.replace("'", "''") + "')");
            }
            c.commit();
        } catch (SQLException | RuntimeException e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(auto);
        }
    }

    /**
     * Tells whether the marker table exists, that is whether the schema has been created already.
     *
     * @param c the connection to the stand-in database
     * @return true if the marker table exists
     * @throws SQLException
     */
    private static boolean hasMarker(Connection c) throws SQLException {
        try (ResultSet rs = c.getMetaData().getTables(null, null, MARKER, null)) {
            return rs.next();
        }
    }

    /** File name to content, sorted by name; the first of equal names on the classpath wins. */
    static Map<String, String> findScripts() throws IOException, URISyntaxException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = SchemaScripts.class.getClassLoader();
        }
        Map<String, String> out = new TreeMap<>();
        Enumeration<URL> dirs = cl.getResources("sql");
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if ("file".equals(dir.getProtocol())) {
                File[] files = new File(dir.toURI()).listFiles();
                for (File f : files == null ? new File[0] : files) {
                    if (f.isFile() && f.getName().endsWith(".sql") && !out.containsKey(f.getName())) {
                        try (InputStream in = new FileInputStream(f)) {
                            out.put(f.getName(), read(in));
                        }
                    }
                }
            } else if ("jar".equals(dir.getProtocol())) {
                URLConnection uc = dir.openConnection();
                uc.setUseCaches(false);
                try (JarFile jar = ((JarURLConnection) uc).getJarFile()) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                        JarEntry e = en.nextElement();
                        String rest = e.getName().startsWith("sql/") ? e.getName().substring(4) : "";
                        if (rest.endsWith(".sql") && rest.indexOf('/') < 0 && !out.containsKey(rest)) {
                            try (InputStream in = jar.getInputStream(e)) {
                                out.put(rest, read(in));
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Statements end with ';' at a line end; lines starting with "--" and lone "/" lines are skipped. */
    static List<String> split(String script) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("--") || t.equals("/")) {
                continue;
            }
            if (t.endsWith(";")) {
                cur.append(line, 0, line.lastIndexOf(';'));
                add(out, cur);
            } else {
                cur.append(line).append('\n');
            }
        }
        add(out, cur);
        return out;
    }

    /**
     * Adds the collected statement to the list unless it is blank, then empties the buffer.
     *
     * @param out the statements found so far
     * @param cur the text of the current statement
     */
    private static void add(List<String> out, StringBuilder cur) {
        if (cur.toString().trim().length() > 0) {
            out.add(cur.toString().trim());
        }
        cur.setLength(0);
    }

    /**
     * Reads a stream as UTF-8 text and drops a leading byte order mark; the stream is closed.
     *
     * @param in the stream to read
     * @return the text
     * @throws IOException
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
        }
        return sb.length() > 0 && sb.charAt(0) == '\uFEFF' ? sb.substring(1) : sb.toString();
    }
}
