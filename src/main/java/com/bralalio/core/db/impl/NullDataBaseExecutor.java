/*
 * An executor that never touches a database. support accepts only a null connection. Writes and
 * execute report 0 affected rows, findByPrimaryKey returns an empty Record, and each find returns
 * an empty RecordSet. findFirst and getConnection return null, and the delete by field values
 * throws.
 */
package com.bralalio.core.db.impl;

import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.PagingInfo;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class NullDataBaseExecutor extends DataBaseExecutor {

    /**
     * The connection argument is ignored and nothing is stored, which is why getConnection has
     * nothing to return.
     */
    public NullDataBaseExecutor(Connection conn) {

    }

    public Connection getConnection() {
        return null;
    }

    public int create(RecordSet recordSet) throws SQLException {
    return 0;
    }

    protected int create(Record record) throws SQLException {
    return 0;
    }

    protected int update(Record record) throws SQLException {
    return 0;
    }

    public int update(RecordSet recordSet) throws SQLException {
    return 0;
    }

    public int delete(RecordSet recordSet) throws SQLException {
    return 0;
    }

    protected int delete(Record record) throws SQLException {
    return 0;
    }

    /**
     * Unlike the other deletes, which return 0, this one throws a RuntimeException, so callers
     * cannot treat every operation here as a silent no-op.
     */
    public int delete(String entryName, String fieldName, List values) {
        throw new RuntimeException("this method has not been implemented");
    }

    public int execute(String sql) throws SQLException {
    return 0;
    }

    /**
     * Returns a new empty Record rather than null, while findFirst returns null, so callers must
     * handle both shapes of "nothing found".
     */
    protected Record findByPrimaryKey(Record record, String[] userSelectFields) throws SQLException {
    return new Record();
    }

    public Record findFirst(String sql) throws SQLException {
        return null;
    }

    public RecordSet find(String sql) throws SQLException {
    return new RecordSet();
    }

    public RecordSet find(String sql, PagingInfo pagingInfo) throws SQLException {
    return new RecordSet();
    }

    protected RecordSet find(Record record, String[] userSelectFields,
                             String[] orderFieldNames, PagingInfo pagingInfo) throws
        SQLException {
    return new RecordSet();
    }

    public RecordSet find(String preparedsql, List paramValues,
                          List<JavaLangClass> paramTypes) throws SQLException {
    return new RecordSet();
    }

    public RecordSet find(String preparedsql, List paramValues,
                          List<JavaLangClass> paramTypes, PagingInfo pagingInfo) throws
        SQLException {
    return new RecordSet();
    }

    /**
     * Returns true exactly when conn is null; the Access, Oracle and SQL Server executors all
     * return false for null, so for a null connection only this one matches.
     */
    public boolean support(Connection conn) {
        if (conn == null) {
            return true;
        } else {
            return false;
        }
    }

}
