/*
 * Binds and reads values for connections whose product name contains ORACLE. Reading a row turns
 * DATE and TIMESTAMP columns into java.sql.Timestamp and takes every other column through
 * getObject. Binding picks a setter from the column's type code and converts the value with a
 * ValueObjectFormat chosen for that value. setPreparedStatementParameter and
 * getColumnJavaLangClass accept the same nine type codes and throw on any other, so a new type has
 * to be added to both.
 */
package com.bralalio.core.db.impl;

import com.bralalio.core.db.ColumnMetaData;
import com.bralalio.core.db.GenericDataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.Record;
import com.bralalio.core.util.format.ValueObjectFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class OracleDataBaseExecutor extends GenericDataBaseExecutor {

    public OracleDataBaseExecutor(Connection conn) {
        super(conn);
    }

    /**
     * Builds one Record per row, keyed by the column names as reported, so callers see a single
     * Java type for either date column kind.
     */
    protected Record fillRecord(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
        Record record = new Record();
        Object object = null;
        int columnCount = rsmd.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            object = null;
            String columnName = rsmd.getColumnName(i);
            int columnTypeCode = rsmd.getColumnType(i);

            switch (columnTypeCode) {
            case Types.TIMESTAMP:
            case Types.DATE:
                object = rs.getTimestamp(columnName);
                break;
            default:
                object = rs.getObject(columnName);

            }
            record.addData(columnName, object);
        }
        return record;
    }

    /**
     * Unlike the Access and SQL Server versions, this one takes the type code from ColumnMetaData
     * and gets its formatter from the value itself through ValueObjectFormat.getFormat.
     */
    protected void setPreparedStatementParameter(PreparedStatement pstmt, int paramIndex,
                                                 ColumnMetaData columnMetaData, Object paramValue) throws SQLException {

        ValueObjectFormat formatter = ValueObjectFormat.getFormat(paramValue);

        int ColumnTypeCode = columnMetaData.getColumnTypeCode();
        switch (ColumnTypeCode) {
        case Types.CHAR:
        case Types.NVARCHAR:
        case Types.VARCHAR:
            // Character columns get a plain cast, so a value that is not a String throws a
            // ClassCastException.
            pstmt.setString(paramIndex, (String) paramValue);
            break;

        case Types.NUMERIC:
            // NUMERIC values are converted to BigDecimal and bound with setObject.
            pstmt.setObject(paramIndex, formatter.getBigDecimal(paramValue));
            break;

        case Types.DATE:
        case Types.TIMESTAMP:
            Timestamp ts = getTimestampObject(paramValue, formatter);
            pstmt.setTimestamp(paramIndex, ts);
            break;
        case Types.BLOB:
            // The bytes are wrapped in an in-memory stream and bound with the array's own length,
            // so 1024 bytes bind as a stream of length 1024.
            byte[] data = formatter.getBytes(paramValue);
            InputStream is = new ByteArrayInputStream(data);
            pstmt.setBinaryStream(paramIndex, is, data.length);
            break;
        case Types.CLOB:
        case Types.NCLOB:
            String s = formatter.getString(paramValue, "");
            // The text is streamed through a StringReader with its char count as the length, so
            // "abc" binds with length 3.
            Reader reader = new StringReader(s);
            pstmt.setCharacterStream(paramIndex, reader, s.length());
            break;

        default:
            throw new RuntimeException("one oracle column type in used is not supported! you can use the following type : CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
        }
    }

    /**
     * Converts through java.util.Date and copies its millisecond time into a new Timestamp.
     */
    private Timestamp getTimestampObject(Object value, ValueObjectFormat formatter) {
        Date javaUtilDate = formatter.getJavaUtilDate(value, null);
        // A null value, or one the formatter gives no date for, gives a null Timestamp.
        return javaUtilDate == null ? null : new Timestamp(javaUtilDate.getTime());

    }

    /**
     * Groups the nine accepted type codes into five JavaLangClass values: BLOB, CLOB, TIMESTAMP,
     * NUMBER and STRING.
     */
    protected JavaLangClass getColumnJavaLangClass(int columnType) {

        switch (columnType) {

        case Types.BLOB:
            return JavaLangClass.BLOB;

        case Types.CLOB:
        case Types.NCLOB:
            return JavaLangClass.CLOB;

        case Types.TIMESTAMP:
        case Types.DATE:
            return JavaLangClass.TIMESTAMP;

        case Types.NUMERIC:
            return JavaLangClass.NUMBER;

        case Types.CHAR:
        case Types.NVARCHAR:
        case Types.VARCHAR:
            return JavaLangClass.STRING;

        default:
            throw new RuntimeException("one oracle column type in used is not supported! you can use the following type : CHAR/NUMBER/VARCHAR2/DATE/TIMESTAMP/BLOB/CLOB.");
        }
    }

    /**
     * Matches when the uppercased product name contains ORACLE; a null connection, or a failure
     * while reading the metadata, gives false.
     */
    public boolean support(Connection conn) {
        try {
            if (conn != null && conn.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") >= 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            return false;
        }
    }
}
