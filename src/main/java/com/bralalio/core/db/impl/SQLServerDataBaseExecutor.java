/*
 * Adapts the generic executor to SQL Server connections and adds paged queries built by rewriting
 * the caller's SELECT. find with paging first counts the whole result through getRecordTotalCount
 * and stores that count in pagingInfo. It then wraps the statement in a ROW_NUMBER query that
 * keeps only the requested page, and runs that through the one-argument find. Reading rows
 * uppercases column names, binding maps JDBC type codes to setters through the supplied formatter,
 * and JavaLangClass mapping throws.
 */
package com.bralalio.core.db.impl;

import com.bralalio.core.db.GenericDataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class SQLServerDataBaseExecutor extends GenericDataBaseExecutor {

    public SQLServerDataBaseExecutor(Connection conn) {
        super(conn);
    }

    /**
     * Rows are numbered by ROW_NUMBER over a constant column, so the order within a page is
     * whatever the inner query gives. With page size 10, page 3 takes TOP 30 from the inner query
     * and keeps row numbers above 20, which are rows 21 to 30; page 1 keeps row numbers above 0.
     */
    public RecordSet find(String sql, PagingInfo pagingInfo) throws SQLException {
        int iPageSize = pagingInfo.getPageSize();
        int iPageNo = pagingInfo.getCurrentPageNo();

        int iRecordCount = getRecordTotalCount(sql);
        // The total is counted by a separate query and written into pagingInfo before the page
        // itself is read.
        pagingInfo.setTotalRecordCount(iRecordCount);

        // Only the search for SELECT ignores case; the statement, quoted literals included, is
        // spliced as given.
        int s = sql.toUpperCase().indexOf("SELECT");
        // Cuts away everything up to and including the first SELECT so that TOP and the constant
        // tempColumn can go right after it; "SELECT a FROM t" leaves " a FROM t".
        sql = sql.substring(s + 6);

        StringBuffer sb = new StringBuffer();
        sb.append(
                "SELECT * FROM (SELECT ROW_NUMBER()OVER(ORDER BY TEMPCOLUMN)TEMPROWNUMBER,* FROM (");
        // Because the outer query selects *, each returned row also carries the helper columns,
        // which fillRecord stores as TEMPROWNUMBER and TEMPCOLUMN next to the caller's columns.
        sb.append(" SELECT TOP ").append(iPageNo * iPageSize).append(
                " tempColumn=0, ").append(sql).append(
                " ) T)TT  where tempRowNumber>").append( (iPageNo -
                1) * iPageSize);

        return find(sb.toString());
    }

    /**
     * Counts the rows the statement would return by wrapping it as derived table A and reading
     * COUNT(*) back as CC; if no row comes back the count is 0.
     */
    private int getRecordTotalCount(String sql) throws SQLException {
        String upperSql = sql.toUpperCase();
        int s = upperSql.indexOf("SELECT");
        StringBuffer sb = new StringBuffer();
        // SQL Server rejects ORDER BY inside a derived table unless TOP is present, so a statement
        // containing ORDER BY is rewritten with TOP 100000000 after its SELECT.
        if (upperSql.indexOf("ORDER BY") > 0) {
            sql = sql.substring(s + 6);
            sb.append("SELECT COUNT(*) AS CC FROM ( SELECT TOP 100000000 ").
                    append(sql).append(") A");
        } else {
            sb.append("SELECT COUNT(*) AS CC FROM (  ").append(sql).append(") A");
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // Runs on the executor's shared connection m_conn; the result set and statement are
            // closed in finally, and any error while closing them is swallowed.
            pstmt = m_conn.prepareStatement(sb.toString());
            rs = pstmt.executeQuery();
            return rs.next() ? rs.getInt("CC") : 0;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException ex1) {}
        }
    }

    /**
     * Copies every column of the current row into a Record through getObject; the type code read
     * for each column is not used.
     */
    protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
        Record record = new Record();
        Object object = null;
        int columnCount = rsmd.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            object = null;
            // Names are uppercased; lookup by name returns the first column with that name.
            String columnName = rsmd.getColumnName(i).toUpperCase();
            rsmd.getColumnType(i);

            object = rs.getObject(columnName);

            record.addData(columnName, object);
        }
        return record;
    }

    /**
     * Uses the same mapping as the Access executor and adds DATE and VARBINARY, both of which are
     * bound as strings.
     */
    protected void setPreparedStatementParameter(PreparedStatement pstmt, int paramIndex, int columnTypeCode, Object paramValue,
                                                 ValueObjectFormat formatter) throws SQLException {
        switch (columnTypeCode) {

        case Types.NUMERIC:
            pstmt.setBigDecimal(paramIndex, formatter.getBigDecimal(paramValue));
            break;

        case Types.DOUBLE:
            pstmt.setDouble(paramIndex, formatter.getDouble(paramValue));
            break;

        case Types.VARCHAR:
        case Types.DATE:
            // VARCHAR and DATE values must already be Strings, or the cast throws a
            // ClassCastException.
            pstmt.setString(paramIndex, (String) paramValue);
            break;

        case Types.BIT:
            pstmt.setBoolean(paramIndex, formatter.getJavaBoolean(paramValue));
            break;

        case Types.TIMESTAMP:
            pstmt.setTimestamp(paramIndex, formatter.getJavaSqlTimestamp(paramValue, null));
            break;

        case Types.INTEGER:
            pstmt.setInt(paramIndex, formatter.getInt(paramValue));
            break;

        case Types.SMALLINT:
            pstmt.setShort(paramIndex, formatter.getShort(paramValue));
            break;

        case Types.REAL:
            pstmt.setFloat(paramIndex, formatter.getFloat(paramValue));
            break;

        case Types.LONGVARBINARY:
            InputStream is = formatter.getInputStream(paramValue);
            // The length given to the driver comes from the formatter's getLength of the value,
            // not from the stream.
            int iStreamLength = formatter.getLength(paramValue);
            pstmt.setBinaryStream(paramIndex, is, iStreamLength);
            break;

        case Types.LONGVARCHAR:
            Reader reader = formatter.getReader(paramValue);
            int iLength = formatter.getLength(paramValue);
            pstmt.setCharacterStream(paramIndex, reader, iLength);
            break;

        case Types.VARBINARY:
            pstmt.setString(paramIndex, (String) paramValue);
            break;

        // Any other type code, CHAR among them, stops the bind with a RuntimeException.
        default:
            throw new RuntimeException("one oracle column type in used is not supported! you can use the following type : CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
        }
    }

    /**
     * Always throws UnsupportedOperationException, so this executor maps no type code to a
     * JavaLangClass.
     */
    protected JavaLangClass getColumnJavaLangClass(int columnType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Matches an uppercased product name that contains SQL but not MYSQL: a name containing SQL
     * SERVER matches and MYSQL does not. A null connection, or a failure while reading the
     * metadata, gives false.
     */
    public boolean support(Connection conn) {
        try {
            if (conn == null) {
                return false;
            }
            String s = conn.getMetaData().getDatabaseProductName().toUpperCase();
            if (s.indexOf("MYSQL") == -1 && s.indexOf("SQL") >= 0) {
                return true;
            } else {
                return false;
            }

        } catch (SQLException ex) {
            return false;
        }
    }
}
