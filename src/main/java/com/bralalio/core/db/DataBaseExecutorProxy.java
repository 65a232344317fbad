/*
 * Wraps another DataBaseExecutor and forwards each call to it. These calls are timed: the
 * set-level create, update and delete, execute, the two plain-SQL finds and the record-based find.
 * On success, debug writes the caller, the statement text and the elapsed milliseconds into
 * TMP_DB_EXEC_LOG through the wrapped executor. For execute, findFirst and the plain-SQL finds, an
 * SQLException is also logged with its SQL and rethrown unchanged. The other methods delegate
 * without timing or logging.
 */
package com.bralalio.core.db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 异常跟踪，在部分异常时(SQL异常工作时)，会追加抛出异常时执行的SQL，便于调试
 *
 */
public class DataBaseExecutorProxy extends DataBaseExecutor {
    private static Log logger = LogFactory.getFactory().getInstance(DataBaseExecutorProxy.class);

	/**
	 * m_ref is protected and must be assigned before any call, since every method dereferences it.
	 */
	public DataBaseExecutorProxy() {

	}

    public DataBaseExecutorProxy(DataBaseExecutor ref) {
        super();
        m_ref = ref;
    }

    protected DataBaseExecutor m_ref = null;

    public Connection getConnection() {
        return m_ref.getConnection();
    }

    /**
     * Timing covers only the delegated call. A failing call throws before debug runs, so failures
     * never reach the log table.
     */
    public int create(RecordSet recordSet) throws SQLException {
        long time = System.currentTimeMillis();
        int ret = m_ref.create(recordSet);
        time = System.currentTimeMillis() - time;
        debug("the RecordSet object has " + recordSet.size() + "elements.", time);
        return ret;
    }

    protected int create(Record record) throws SQLException {
        return m_ref.create(record);
    }

    public int update(RecordSet recordSet) throws SQLException {
        long time = System.currentTimeMillis();
        int ret = m_ref.update(recordSet);
        time = System.currentTimeMillis() - time;
        debug("the RecordSet object has " + recordSet.size() + "elements.", time);
        return ret;
    }

    protected int update(Record record) throws SQLException {
        return m_ref.update(record);
    }

    public int delete(RecordSet recordSet) throws SQLException {
        long time = System.currentTimeMillis();
        int ret = m_ref.delete(recordSet);
        time = System.currentTimeMillis() - time;
        debug("the RecordSet object has " + recordSet.size() + "elements.", time);
        return ret;
    }

    protected int delete(Record record) throws SQLException {
        return m_ref.delete(record);
    }

    public int delete(String entryName, String fieldName, List values) {
        return m_ref.delete(entryName, fieldName, values);
    }

    /**
     * An SQLException skips debug. The error line is the driver message followed by ",SQL=" and
     * the statement, and then the same exception is rethrown.
     */
    public int execute(String sqlText) throws SQLException {
        int ret = 0;
        try {
            long time = System.currentTimeMillis();
            ret = m_ref.execute(sqlText);
            time = System.currentTimeMillis() - time;
            debug(sqlText, time);
        } catch (SQLException ex) {
            logger.error(ex.getMessage() + ",SQL=" + sqlText);
            throw ex;
        }
        return ret;
    }

    /**
     * Only failures are logged here; a successful findFirst is neither timed nor written to the
     * log table.
     */
    public Record findFirst(String sqlText) throws SQLException {
        Record record = null;
        try {
            record = m_ref.findFirst(sqlText);
        } catch (SQLException ex) {
            logger.error(ex.getMessage() + ",SQL=" + sqlText);
            throw ex;
        }
        return record;
    }

    public RecordSet find(String sqlText) throws SQLException {
        RecordSet list = null;
        try {
            long time = System.currentTimeMillis();
            list = m_ref.find(sqlText);
            time = System.currentTimeMillis() - time;
            debug(sqlText, time);
        } catch (SQLException ex) {
            logger.error(ex.getMessage() + ",SQL=" + sqlText);
            throw ex;
        }
        return list;
    }

    public RecordSet find(String sqlText, PagingInfo pagingInfo) throws SQLException {
        RecordSet list = null;
        try {
            long time = System.currentTimeMillis();
            list = m_ref.find(sqlText, pagingInfo);
            time = System.currentTimeMillis() - time;
            debug(sqlText, time);
        } catch (SQLException ex) {
            logger.error(ex.getMessage() + ",SQL=" + sqlText);
            throw ex;
        }
        return list;
    }

    protected Record findByPrimaryKey(Record record, String[] selectFields) throws SQLException {
        return m_ref.findByPrimaryKey(record, selectFields);
    }

    protected RecordSet find(Record record, String[] selectFields, String[] orderFields,
            PagingInfo pagingInfo) throws SQLException {
        long time = System.currentTimeMillis();
        RecordSet ret = m_ref.find(record, selectFields, orderFields, pagingInfo);
        time = System.currentTimeMillis() - time;
        // The log row's SQL column receives record.toString(), because this overload has no
        // statement string.
        debug(record.toString(), time);
        return ret;
    }

	/**
	 * Prepared-statement queries are forwarded untimed, so their templates and parameters never
	 * reach the log table.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes) throws SQLException {
		return m_ref.find(preparedsql, paramValues, paramTypes);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes, PagingInfo pagingInfo)
			throws SQLException {
		return m_ref.find(preparedsql, paramValues, paramTypes, pagingInfo);
	}

	@Override
	public boolean support(Connection conn) {
		return m_ref.support(conn);
	}

    /**
     * Inserts through the wrapped executor rather than this proxy, so the INSERT is not itself
     * timed and logged, which would recurse without end. The row shares the caller's connection,
     * so with auto-commit off it commits or rolls back together with the caller's work.
     */
    private void debug(String sql, long time) {
        try {
            StackTraceElement element = null;
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Walks up to the first frame outside com.bralalio.core.db, so the row names the
            // application caller. If every frame is inside the package, the last one is used.
            for (int i = 0; i < stack.length; i++) {
                element = stack[i];
                if (!element.getClassName().startsWith("com.bralalio.core.db")) {
                    break;
                }
            }
            String caller = element.getClassName() + "." + element.getMethodName() + "("
                    + element.getFileName() + ":" + element.getLineNumber() + ")";
            // Single quotes in the statement are doubled to keep the SQL literal intact; for
            // example, NAME='A' is stored as NAME=''A''.
            m_ref.execute("INSERT INTO TMP_DB_EXEC_LOG(CALLER,SQL,TIME) VALUES('" + caller + "','"
                    + sql.replace("'", "''") + "'," + time + ")");
        } catch (SQLException ex) {
            // ORA-00942: 表或视图不存在
            if (ex.getErrorCode() == 942) {
                // Error 942 means the log table is missing. The table is created here, but the row
                // for the current call is not retried. Other SQL errors are ignored, so a logging
                // failure does not fail the logged operation. The DDL would commit the caller's
                // open transaction, so it runs only on a connection in auto-commit mode.
                try {
                    if (!m_ref.getConnection().getAutoCommit()) {
                        return;
                    }
                    // CREATE_TIME is filled by its column default, which is why the INSERT above
                    // names only three columns.
                    String sqlText = "CREATE TABLE TMP_DB_EXEC_LOG("
                            + " CALLER VARCHAR2(256), " + " SQL VARCHAR2(4000), "
                            + " TIME NUMBER(20), CREATE_TIME DATE DEFAULT SYSDATE)";
                    m_ref.execute(sqlText);
                } catch (SQLException ex1) {
                    // A failure to create the table is only printed, and the logged operation
                    // still returns normally.
                    ex1.printStackTrace();
                }
            }
        }
    }
}
