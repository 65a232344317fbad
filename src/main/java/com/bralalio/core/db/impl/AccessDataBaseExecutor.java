/*
 * Adapts the generic executor to connections whose JDBC product name contains ACCESS. Reading a
 * row copies each column into a Record by name through getObject. Binding a parameter picks a
 * PreparedStatement setter from the JDBC type code, and the supplied ValueObjectFormat turns the
 * value into the type that setter needs. support decides whether a connection fits this executor,
 * and asking for a column's JavaLangClass always throws.
 */
package com.bralalio.core.db.impl;

import com.bralalio.core.db.GenericDataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.Record;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class AccessDataBaseExecutor extends GenericDataBaseExecutor {
    public AccessDataBaseExecutor(Connection conn) {
        super(conn);
    }

    /**
     * Builds one Record for the current row, keyed by each column name exactly as the metadata
     * reports it, with no change of case; the column type is read but not used.
     */
    protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
        Record record = new Record();
        Object object = null;
        int columnCount = rsmd.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            object = null;
            String columnName = rsmd.getColumnName(i);
            rsmd.getColumnType(i);

            // JDBC lookup by name returns the first column with that name, so a repeated column
            // name reads the first column's value each time.
            object = rs.getObject(columnName);

            record.addData(columnName, object);
        }
        return record;
    }

    /**
     * Chooses the setter from the JDBC type code; numeric, boolean, timestamp, stream and reader
     * values all come from the formatter, which does the conversion.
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
            // There is no conversion here: a value that is not a String fails the cast with a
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
            // The length given to the driver comes from the formatter's getLength of the same
            // value, not from the stream itself.
            int iStreamLength = formatter.getLength(paramValue);
            pstmt.setBinaryStream(paramIndex, is, iStreamLength);
            break;

        case Types.LONGVARCHAR:
            Reader reader = formatter.getReader(paramValue);
            int iLength = formatter.getLength(paramValue);
            pstmt.setCharacterStream(paramIndex, reader, iLength);
            break;

        // Any type code not listed above, CHAR and DATE among them, stops the bind with a
        // RuntimeException.
        default:
            throw new RuntimeException(
                    "one oracle column type in used is not supported! you can use the following type : CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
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
     * Matches when the uppercased product name contains ACCESS; a null connection, or a
     * SQLException while reading the metadata, gives false.
     */
    public boolean support(Connection conn) {
        try {
            if (conn != null && conn.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ACCESS") >= 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            return false;
        }
    }
}
