/*
 * Maps Record and RecordSet objects onto JDBC statements. It builds parameterized UPDATE, DELETE,
 * INSERT and SELECT text from a record's entity name, fields and key fields, then binds each value
 * by the column's class, read from table metadata that a static map caches under the upper-cased
 * table name. Queries pass each result row to the subclass's fillRecord, and the paging variants
 * wrap the SQL in a count query and a ROWNUM page query, writing the total back into PagingInfo.
 * The batch create and update turn auto-commit off around their loop when it was on. A daemon
 * timer swaps in an empty cache every hour, so metadata is read again after that.
 */
package com.bralalio.core.db;

import com.bralalio.core.util.UUIDGenerator;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表示一个数据库执行器，用于执行SQL。
 * 基于JDBC的通用数据库访问类
 * 插入时自动为空的主键字段生成主键值
 * 此类中不包含与表结构相关的信息，因此采用DB中的实例的属性来表示表的结构
 * 
 */

public abstract class GenericDataBaseExecutor extends DataBaseExecutor{

    /** 数据库连接 */
    protected Connection m_conn = null;
    /**
     * 定时管理线程，用于清理数据库字段信息缓存。
     */
    private static Timer      daemonTimer = new Timer("com.bralalio.core.db.GenericDataBaseExecutor",true);
    static {
        // The first run is one hour after the class loads, then once an hour. The timer thread is
        // a daemon, so it does not keep the JVM alive.
        daemonTimer.schedule(new ClearColumnJavaLangClassCacheTask(), 3600000L, 3600000L);
    }
    /**
     * 用于清理数据库字段信息Map任务。
     */
    static class ClearColumnJavaLangClassCacheTask extends TimerTask{
        public void run() {
            // The whole map is replaced rather than cleared. The field is volatile, so later
            // lookups see the new empty map, and a lookup already holding the old map keeps
            // working with it.
            columnMetaDataCache = new ConcurrentHashMap<String, Map<String, ColumnMetaData>>();
        }
    }

    /**
     * 表名（大写）到字段信息的缓存，表的字段信息在第一次被访问的时候加入这个Map。
     */
    private static volatile Map<String, Map<String, ColumnMetaData>> columnMetaDataCache = new ConcurrentHashMap<String, Map<String, ColumnMetaData>>();
    
    public GenericDataBaseExecutor() {
        super();
    }

    /**
     * The connection is supplied by the caller, and this class never closes it. The no-argument
     * constructor leaves it null.
     * @param conn Connection
     */
    public GenericDataBaseExecutor(Connection conn) {
        super();
        this.m_conn = conn;
    }

    /**
     * 得到数据库连接
     * @return Connection
     */
    public Connection getConnection() {
        return this.m_conn;
    }

    /**
     * 根据结果集的当前行构建一个记录对象。
     * 
     * @param rs ResultSet
     * @param rsmd ResultSetMetaData
     * @return Record
     */
    protected abstract Record fillRecord(ResultSet rs, ResultSetMetaData rsmd)
            throws SQLException;

    /**
     * 执行一个SQL更新语句并返回影响的记录数。即executeUpdate()
     * 
     * @param sql
     *            SQL更新语句
     * @return int 影响的记录数。
     * @throws SQLException
     */
    public int execute(String sql) throws SQLException {
        // No parameters are bound here, so the SQL must carry no placeholders. The result is the
        // driver's update count.
        PreparedStatement pstmt = null;
        try {
            pstmt = m_conn.prepareStatement(sql);
            return pstmt.executeUpdate();
        } finally {
            // A failure on close is swallowed, so it never hides the result or an exception from
            // executeUpdate.
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     *
     * @param recordValue Record
     * @throws SQLException
     * @return int 成功更新几条数据
     */
    protected int update(Record recordValue) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            String[] fields = recordValue.getFields();//所有的列
            String[] primaryKeyFields = recordValue.getPrimaryKeyFields();//主键的列
            // This size is right only if every key field is also listed in getFields. The loop
            // below then fills exactly the non-key slots; otherwise it finds more non-key columns
            // than slots.
            String[] info_fields = new String[fields.length - primaryKeyFields.length];//所有的列 - 主键的列
            // A record with only key columns, or no columns at all, has nothing to SET. It returns
            // -1 without touching the database.
            if (info_fields.length == 0)
                return -1;
            //拼句子
            StringBuffer sb = new StringBuffer("UPDATE ");
            sb.append(recordValue.getEntityName()).append(" SET ");
            // j counts the SET columns written so far. It places the commas and picks the next
            // free slot in info_fields.
            int j = 0;
            for (int i = 0; i < fields.length; i++) {//找出不是主键的字段放到数组中
                String field = fields[i];
                //由于不能更新主键,所以将此过滤掉
                if (!recordValue.containsPrimaryKey(field)) {
                    if (j > 0) {
                        sb.append(",");
                    }
                    sb.append(fields[i]);
                    sb.append("=?");
                    info_fields[j++] = field;
                }
            }
            // The 1=1 lets every key clause start with AND. With keys ID and TYPE the tail is
            // "WHERE 1=1 AND ID=? AND TYPE=? ". With no key fields the condition is only 1=1, so
            // the update reaches every row of the table.
            sb.append(" WHERE 1=1 ");
            for (int i = 0; i < primaryKeyFields.length; i++) {
                String pk = primaryKeyFields[i];
                Object pkValue = recordValue.getObjectValue(pk);
                // An empty string and the literal text "null" count as unset, the same as a null
                // value.
                //检查主键是否完整
                if (pkValue == null || "".equals(pkValue) || "null".equals(pkValue)) {
                    throw new DBException("some of the key column is not evaluated, the column name is " + pk);
                }
                sb.append("AND ");
                sb.append(pk);
                sb.append("=? ");
            }
            pstmt = m_conn.prepareStatement(sb.toString());
            /**
             * 获取recordValue对应的表的所有字段信息
             */
            Map<String, ColumnMetaData> hm = getEntryColumnMetaData(recordValue.getEntityName());
            // SET values bind from index 1 and key values follow. With 3 SET columns and 2 keys,
            // the keys bind at 4 and 5, matching the placeholder order built above.
            //填充第一部分占位符,对应更新语句的field=?部分
            setPreparedStatementParameter(pstmt, info_fields, 1, hm, recordValue, 0);
            //填充第二部分占位符,对应主键=?部分
            setPreparedStatementParameter(pstmt, primaryKeyFields, 1 + info_fields.length, hm, recordValue, 0);
            //执行更新操作
            return pstmt.executeUpdate();
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 逐条更新记录
     * @param recordsList RecordSet
     * @throws SQLException
     * @return int 记录集中的记录条数
     */
    public int update(RecordSet recordsList) throws SQLException {
        // Auto-commit is switched off and later committed, or rolled back on a failure, and restored
        // only when it was on. When the caller already runs a transaction, this is left to the caller.
        boolean flag = m_conn.getAutoCommit();
        if (flag) {
            m_conn.setAutoCommit(false);
        }
        try {
        for (int iLoop = 0; iLoop < recordsList.size(); iLoop++) {
            // Each record's update count is dropped. A record with only key columns returns -1 and
            // simply does nothing.
            this.update(recordsList.get(iLoop));
        }
        if (flag) {
            m_conn.commit();
        }
        } catch (Exception e) {
            if (flag) {
                m_conn.rollback();
            }
            // Java's precise rethrow allows this, because the try block can throw only
            // SQLException or unchecked exceptions. Both kinds are rolled back first when this
            // method owns the transaction.
            throw e;
        } finally {
            if (flag) {
                m_conn.setAutoCommit(true);
            }
        }
        // The size of the set is returned, not the sum of rows the updates reached.
        return recordsList.size();
    }

    /**
     * 根据recordsList对象删除其在数据库中对应的记录。
     * @param recordsList RecordSet
     * @return int 记录集中的记录条数
     * @throws SQLException
     */
    public int delete(RecordSet recordsList) throws SQLException {
        // No transaction handling here: each delete runs under whatever commit mode the connection
        // currently has.
        // Deletes run one by one. The return is the set size, whatever each delete reported.
        for (int iLoop = 0; iLoop < recordsList.size(); iLoop++) {
            this.delete(recordsList.get(iLoop));
        }
        return recordsList.size();
    }

    /**
     * 根据recordValue对象删除其在数据库中对应的记录。
     * @param recordValue Record
     * @throws SQLException
     * @return int
     */
    protected int delete(Record recordValue) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            //主键同时使用,表明仅删除有主键的数据
            String[] primaryKeyFields = recordValue.getPrimaryKeyFields();//主键的字段
            // Unlike update, there is no 1=1 prefix, so AND goes only between clauses, as in "ID=?
            // AND TYPE=?".
            StringBuffer sb = new StringBuffer("DELETE FROM ");
            sb.append(recordValue.getEntityName());
            sb.append(" WHERE ");
            // The check comes before any statement is prepared, so a record without keys fails
            // without touching the database.
            if (primaryKeyFields.length == 0) {//必须要有主键
                throw new DBException("you must specify one column as the primary key at least ");
            }
            for (int i = 0; i < primaryKeyFields.length; i++) {//检查传入进来的数据是否有需要删除的主建的数据
                String pk = primaryKeyFields[i];
                Object pkValue = recordValue.getObjectValue(pk);
                // Each key value must be set. A null, an empty string or the text "null" stops the
                // delete before it runs.
                if (pkValue == null || "".equals(pkValue) || "null".equals(pkValue)) {
                    throw new DBException("some of the key column is not evaluated, the column name is " + pk);
                }
                if (i > 0) {
                    sb.append(" AND ");
                }
                sb.append(pk);
                sb.append("=?");
            }
            //创建并执行sql语句
            pstmt = m_conn.prepareStatement(sb.toString());
            Map<String, ColumnMetaData> hm = getEntryColumnMetaData(recordValue.getEntityName());
            // Keys bind from index 1, in the order of getPrimaryKeyFields. That is the same order
            // the clauses were appended above.
            setPreparedStatementParameter(pstmt, primaryKeyFields,
                    1, hm, recordValue, 3);
            // The count can be 0 when no row matched. That is not treated as an error.
            return pstmt.executeUpdate();
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 该方法尚未实现，调用时抛出RuntimeException。
     * @param entryName String
     * @param fieldName String
     * @param values List
     * @return int
     */
    public int delete(String entryName, String fieldName, List values) {
        throw new RuntimeException("this method has not been implemented");
    }

    /**
     * 逐条插入记录,每条记录中为空的主键会被自动生成
     * @param recordsList RecordSet
     * @return int 记录集中的记录条数
     * @throws SQLException
     */
    public int create(RecordSet recordsList) throws SQLException {
        // This uses the same transaction handling as update(RecordSet). Auto-commit is turned off
        // only if it was on, and it is restored afterwards.
        boolean flag = m_conn.getAutoCommit();
        if (flag)
            m_conn.setAutoCommit(false);
        int iLoop = 0;
        try {
        for (; iLoop < recordsList.size(); iLoop++) {
            // When this method owns the transaction, a failure on any record also rolls back the
            // records inserted before it in this call.
            this.create(recordsList.get(iLoop));
        }
        if (flag) {
            m_conn.commit();
        }
        } catch (Exception e) {
            if (flag) {
                m_conn.rollback();
            }
            throw e;
        } finally {
            if (flag) {
                m_conn.setAutoCommit(true);
            }
        }
        return recordsList.size();
    }

    /**
     * 将recordValue对象插入数据库，未赋值的主键用UUID填充。
     * @param recordValue Record
     * @throws SQLException
     * @return int
     */
    protected int create(Record recordValue) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            // Key values are filled before the SQL and parameters are built, so generated UUIDs
            // are part of the inserted values.
            //填充空的主键字段
            fullPrimaryKeyValueWithUuid(recordValue);
            //(1)拼出正确的SQL语句
            String sql = getPreparedInsertSql(recordValue.getEntityName(), recordValue.getFields());
            //(2)创建PreparedStatement实例
            pstmt = m_conn.prepareStatement(sql);
            /**
             * 获取recordValue对应的表的所有字段信息
             */
            Map<String, ColumnMetaData> hm = getEntryColumnMetaData(recordValue.getEntityName());
            //(3)使用正确的类型填充占位符
            setPreparedStatementParameter(pstmt, recordValue.getFields(), 1, hm, recordValue, 2);
            //(4)执行SQL语句
            return pstmt.executeUpdate();
        } catch (SQLException e) {
            // The exception passes through unchanged. Only the finally block's closing of the
            // statement matters here.
            throw e;
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 构建一个参数化的SQL插入语句。
     * 
     * @param entityName String 表名
     * @param fields String[] 插入的字段
     * @return String SQL插入语句
     */
    private String getPreparedInsertSql(String entityName, String[] fields) {
        // Entity T with fields A and B gives "INSERT INTO T ( A,B ) VALUES ( ?,? )". Field names
        // are written as given, and there is one placeholder per field.
        StringBuffer sb = new StringBuffer("INSERT INTO ");
        sb.append(entityName).append(" ( ");
        StringBuffer placeholders = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(",");
                placeholders.append(",");
            }
            sb.append(fields[i]);
            placeholders.append("?");
        }
        sb.append(" ) VALUES ( ").append(placeholders).append(" )");
        return sb.toString();
    }

    /**
     *
     * @param sql String
     * @return Record
     * @throws SQLException
     */
    public Record findFirst(String sql) throws SQLException {
        // The full query runs and every row is built into a Record. Only the first is returned,
        // and null is returned when there are no rows.
        RecordSet recs = this.find(sql);
        if (recs != null && recs.size() > 0) {
            return recs.get(0);
        } else {
            return null;
        }
    }

    /**
     * 通过传入的sql语句到数据库服务器查询。返回一个RecordSet对象。
     * 
     * @param sql String
     * @return RecordSet
     * @throws SQLException
     */
    public RecordSet find(String sql) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // The statement is prepared but nothing is bound, so sql must hold no placeholders.
            pstmt = m_conn.prepareStatement(sql);
            //执行查询
            rs = pstmt.executeQuery();
            RecordSet records = getRecordSetFromResultSet(rs);
            // The RecordSet keeps the SQL that produced it.
            records.setRawSQL(sql);
            return records;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 通过传入的sql语句到数据库服务器查询，并指定分页处理信息。返回一个RecordSet对象。
     * 
     * 
     * @param sql String
     * @param pagingInfo PagingInfo
     * @return RecordSet
     * @throws SQLException
     */
    public RecordSet find(String sql, PagingInfo pagingInfo) throws SQLException {
        if (pagingInfo == null) {// 如果为null，表示不分页，直接调用find(sql);
            return this.find(sql);
        }
        int iPageSize = pagingInfo.getPageSize();
        if (iPageSize == -1) {// pagesize是-1表示显示所有记录不分页
            // A page size of -1 reads all rows. The total becomes the row count and the page
            // number is forced to 1.
            RecordSet rs = find(sql);
            pagingInfo.setTotalRecordCount(rs.size());
            pagingInfo.setCurrentPageNo(1);
            return rs;
        }
        int iPageNo = pagingInfo.getCurrentPageNo();
        // The count runs as its own query before the page query, so a page costs two round trips.
        int iRecordCount = this.getRecordTotalCount(sql);
        pagingInfo.setTotalRecordCount(iRecordCount);
        // The count uses the caller's SQL, and the page query wraps that same SQL.
        String pagesql = buildPagingSqlFromSqlStatement(sql, iPageSize, iPageNo);
        RecordSet records = find(pagesql);
        // This overwrites the raw SQL that find(pagesql) set, so callers see their own statement
        // and not the paging wrapper.
        records.setRawSQL(sql);
        return records;
    }

    /**
     * 通过传入的参数化的sql语句,参数值列表和参数类型到数据库服务器查询。返回一个RecordSet对象。
     * 
     * 
     * @param preparedsql String
     * @param paramValues List
     * @param paramTypes List
     * @return RecordSet
     * @throws SQLException
     */
    public RecordSet find(String preparedsql, List paramValues, List<JavaLangClass> paramTypes) throws SQLException {
        // Types are checked or inferred before anything is prepared. A size mismatch fails without
        // touching the database.
        JavaLangClass[] paramTypesArray = checkAndSetParamTypesArray(paramValues, paramTypes);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = m_conn.prepareStatement(preparedsql);
            // Values bind in list order starting at index 1, each with the type at the same
            // position in the array.
            this.setPreparedStatementParameter(pstmt, paramValues, paramTypesArray);
            rs = pstmt.executeQuery();
            RecordSet records = getRecordSetFromResultSet(rs);
            records.setRawSQL(preparedsql);
            return records;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 通过传入的参数化的sql语句,参数值列表和参数类型到数据库服务器查询，并指定分页处理信息。 返回一个RecordSet对象。
     * 
     * 
     * @param preparedsql String
     * @param paramValues List
     * @param paramTypes List
     * @param pagingInfo PagingInfo
     * @return RecordSet
     * @throws SQLException
     */
    public RecordSet find(String preparedsql, List paramValues,
            List<JavaLangClass> paramTypes, PagingInfo pagingInfo) throws SQLException {
        if (pagingInfo == null) {// 如果为null，表示不分页，直接调用find(sql);
            return this.find(preparedsql, paramValues, paramTypes);
        }
        // This runs before the page size check. A values/types size mismatch is therefore rejected
        // even on the -1 path.
        JavaLangClass[] paramTypesArray = checkAndSetParamTypesArray(paramValues, paramTypes);
        int iPageSize = pagingInfo.getPageSize();
        if (iPageSize == -1) {// pagesize是-1表示显示所有记录不分页
            RecordSet rs = this.find(preparedsql, paramValues, paramTypes);
            pagingInfo.setTotalRecordCount(rs.size());
            pagingInfo.setCurrentPageNo(1);
            return rs;
        }   
        int iPageNo = pagingInfo.getCurrentPageNo();
        // The count query wraps the same SQL, so the same values bind to the same placeholders in
        // it.
        int iRecordCount = this.getRecordTotalCount(preparedsql, paramValues, paramTypesArray);
        pagingInfo.setTotalRecordCount(iRecordCount);
        // The paging wrapper adds only literal row bounds and no placeholders. The parameter
        // positions of the inner SQL stay unchanged.
        String sql = buildPagingSqlFromSqlStatement(preparedsql, iPageSize,
                iPageNo);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = m_conn.prepareStatement(sql);
            this.setPreparedStatementParameter(pstmt, paramValues, paramTypesArray);
            rs = pstmt.executeQuery();
            RecordSet records = getRecordSetFromResultSet(rs);
            // The raw SQL recorded is the caller's statement, not the wrapped one.
            records.setRawSQL(preparedsql);
            return records;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 构建一个分页的sql语句（基于ROWNUM）。
     * 
     * @param sql String SQL语句
     * @param pageSize int 分页大小
     * @param pageNo int 页号
     * @return String 构建后的sql语句
     */
    private String buildPagingSqlFromSqlStatement(String sql, int pageSize,
            int pageNo) {
        // The outer select list repeats the inner statement's column names. This keeps the helper
        // column RN out of the result.
        List<String> selectColumnList = this.getFieldsFromSqlStatement(sql);
        StringBuffer selectedFields = new StringBuffer("");
        for (int i = 0; i < selectColumnList.size(); i++) {
            selectedFields.append(selectColumnList.get(i));
            selectedFields.append(",");
        }
        // The trailing comma is turned into a space. The SQL must yield at least one column name,
        // or the buffer is empty and setCharAt(-1) throws StringIndexOutOfBoundsException.
        selectedFields.setCharAt(selectedFields.length() - 1, ' ');//选出所有的字段

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ").append(selectedFields).append(" FROM (");
        // ROWNUM is assigned over the rows of the inner query as it returns them. Any ORDER BY in
        // sql is therefore applied before numbering.
        sb.append("SELECT TBL.*,ROWNUM RN FROM (");
        sb.append(sql);
        sb.append(")TBL ");
        // The bounds are inclusive. With pageSize 10 and pageNo 3 this gives "RN BETWEEN 21 AND
        // 30". A pageNo of 0 gives -9 to 0, which selects no rows.
        sb.append(") WHERE RN BETWEEN ").append((pageNo - 1) * pageSize + 1)
                .append(" AND ").append(pageNo * pageSize);
        return sb.toString();
    }

    /**
     * 为查询语句设置参数值。
     * 
     * @param pstmt PreparedStatement
     * @param paramValues List
     * @param paramTypesArray JavaLangClass[]
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    private void setPreparedStatementParameter(PreparedStatement pstmt,
            List paramValues, JavaLangClass[] paramTypesArray)
            throws SQLException {
        // The parameter index is the iteration count plus one. paramTypesArray must be at least as
        // long as the list, which checkAndSetParamTypesArray provides.
        Iterator paramIt = paramValues.iterator();
        int i = 0;
        while (paramIt.hasNext()) {
            switch (paramTypesArray[i]) {
            case STRING:
                // The value is cast to String, so a non-String value given the STRING type throws
                // ClassCastException.
                pstmt.setString(i + 1, (String) paramIt.next());
                break;
            case NUMBER:
                pstmt.setObject(i + 1, paramIt.next());
                break;
            default:
                // NUMBER and every other type go through setObject, which leaves the conversion to
                // the driver.
                pstmt.setObject(i + 1, paramIt.next());
                break;
            }
            i++;
        }
    }

    /**
     * 检查参数值和类型的个数是否相等，如果paramTypes为null，则根据各参数值推断参数类型。
     * 
     * @param paramValues List
     * @param paramTypes List
     * @return JavaLangClass[]
     */
    private JavaLangClass[] checkAndSetParamTypesArray(List paramValues,
            List<JavaLangClass> paramTypes) {
        // Sizes are compared only when types are supplied. Without types, the array is built to
        // match the values.
        if (paramTypes != null) {
            if (paramValues.size() != paramTypes.size())
                throw new IllegalArgumentException(
                        "paramValues and paramTypes must has the same size.");
        }
        // 如果paramTypes为null，则由参数值推断类型
        JavaLangClass[] paramTypesArray = null;
        if (paramTypes == null) {
            paramTypesArray = new JavaLangClass[paramValues.size()];
            Iterator paramIt = paramValues.iterator();
            int i = 0;
            while (paramIt.hasNext()) {
                // Each value's type is derived from the value itself by JavaLangClass.valueOf, in
                // list order.
                paramTypesArray[i] = JavaLangClass.valueOf(paramIt.next());
                i++;
            }
            return paramTypesArray;
        } else {
            // Given a zero-length array, toArray allocates a new array of exactly the list's size.
            paramTypesArray = paramTypes.toArray(new JavaLangClass[0]);
            return paramTypesArray;
        }
    }

    /**
     * 通过结果集构建一个RecordSet对象。
     * 
     * @param rs ResultSet
     * @return RecordSet
     */
    private RecordSet getRecordSetFromResultSet(ResultSet rs) throws SQLException {
        // A new set is always created, so an empty result gives an empty RecordSet, never null.
        RecordSet records = new RecordSet();
        // Metadata is read once and passed to fillRecord for every row.
        ResultSetMetaData rsmd = rs.getMetaData();
        while (rs.next()) {
            Record newRecord = this.fillRecord(rs, rsmd);
            records.add(newRecord);
        }
        return records;
    }

    /**
     * 返回一个查询结果的总记录数。
     * 
     * @param preparedsql String
     * @param paramValues List
     * @param paramTypesArray JavaLangClass[]
     * @return int
     * @throws SQLException
     */
    private int getRecordTotalCount(String preparedsql, List paramValues,
            JavaLangClass[] paramTypesArray) throws SQLException {
        StringBuffer sb = new StringBuffer();
        // COUNT('1') counts every row, just like COUNT(1), because the literal is never null. CC
        // is the alias read back below.
        sb.append("SELECT COUNT('1') AS CC FROM (");
        sb.append(preparedsql);
        sb.append(") ");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = m_conn.prepareStatement(sb.toString());
            setPreparedStatementParameter(pstmt, paramValues, paramTypesArray);
            rs = pstmt.executeQuery();
            // An empty result yields 0 instead of an exception.
            return rs.next() ? rs.getInt("CC") : 0;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 根据传入的sql语句，返回一个结果集的总数。
     * 
     * @param sql String
     * @return int
     * @throws SQLException
     */
    private int getRecordTotalCount(String sql) throws SQLException {
        StringBuffer sb = new StringBuffer();
        // This is the unparameterized twin of the count above. It binds nothing, so sql must have
        // no placeholders.
        sb.append("SELECT COUNT(1) AS CC FROM (");
        sb.append(sql);
        sb.append(") ");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = m_conn.prepareStatement(sb.toString());
            rs = pstmt.executeQuery();
            return rs.next() ? rs.getInt("CC") : 0;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }

    }

    /**
     * 以记录中的所有字段作为条件进行查询数据
     * 
     * @param recordValue Record
     * @param columns String[] 选取的字段
     * @param order String[] 排序字段
     * @param pagingInfo PagingInfo
     * @return RecordSet
     * @throws SQLException
     */
    protected RecordSet find(Record recordValue, String[] columns, String[] order, PagingInfo pagingInfo)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // Every field of the record becomes an equality condition. Any field whose value is
            // null, "" or "null" makes buildSql4FindByRecord throw DBException.
            String[] conditionFields = recordValue.getFields();//所有的字段都是条件字段
            String sql = buildSql4FindByRecord(recordValue, columns,
                    conditionFields, order);
            // On the paging path the local statement and result set stay null, so the finally
            // block has nothing to close.
            if (pagingInfo != null) {// 分页时以同样的语句和参数值调用分页的find
                List<Object> paramValues = new ArrayList<Object>();
                for (String field : conditionFields) {
                    paramValues.add(recordValue.getObjectValue(field));
                }
                // nCopies gives a list of DETECT with the same size as the values, so it passes
                // the size check.
                return find(sql, paramValues, Collections.nCopies(paramValues.size(), JavaLangClass.DETECT), pagingInfo);
            }
            pstmt = m_conn.prepareStatement(sql);
            /**
             * 获取recordValue对应的表的所有字段信息
             */
            Map<String, ColumnMetaData> hm = getEntryColumnMetaData(recordValue.getEntityName());
            // Without paging, values bind by column metadata instead of DETECT, in the same field
            // order as the WHERE clauses.
            setPreparedStatementParameter(pstmt, conditionFields, 1, hm, recordValue, 3);
            rs = pstmt.executeQuery();
            RecordSet records = getRecordSetFromResultSet(rs);
            records.setRawSQL(sql);
            return records;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }

    }

    /**
     * 填充主键值.对于值为空的主键字段,使用UUIDGenerator生成的值填充
     * Only keys whose value is null, "" or "null" get a new UUID. Keys that already have a value
     * are left as they are.
     */
    protected void fullPrimaryKeyValueWithUuid(Record recordValue) {
        for (Iterator<String> primaryKeyIt = recordValue.primaryKeyIterator(); primaryKeyIt
                .hasNext();) {
            String pk = primaryKeyIt.next();
            Object pkValue = recordValue.getObjectValue(pk);
            // The same three unset forms are used as in the update and delete key checks. A key
            // holding any other value is kept.
            if (pkValue == null || "".equals(pkValue)
                    || "null".equals(pkValue)) {
                // The UUID is stored on the same record through addData, before create builds its
                // SQL and binds its values from that record.
                recordValue.addData(pk, UUIDGenerator.getUUID());
            }
        }
    }

    /**
     * 根据主键来查询数据，返回查询记录的值对象实例。
     * 
     * @param recordValue Record
     * @param selectFields String[]
     * @return Record
     * @throws SQLException
     */
    protected Record findByPrimaryKey(Record recordValue,  String[] selectFields) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // The keys are the only conditions, so every key must be set. With no key fields the
            // SQL has no WHERE, and the first row of the table is returned.
            String[] primaryKeyFields = recordValue.getPrimaryKeyFields();
            String sql = buildSql4FindByRecord(recordValue, selectFields,
                    primaryKeyFields, null);
            pstmt = m_conn.prepareStatement(sql);
            /**
             * 获取primaryKey对应的表的所有字段信息
             */
            Map<String, ColumnMetaData> hm = getEntryColumnMetaData(recordValue.getEntityName());
            setPreparedStatementParameter(pstmt, primaryKeyFields, 1, hm,
                    recordValue, 0);
            rs = pstmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            Record ret = null;
            // Only the first row is built. null means no row matched.
            if (rs.next()) {
                ret = this.fillRecord(rs, rsmd);
            }
            return ret;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // 出现这里异常，先不处理，估计也没什么事情
            }
        }
    }

    /**
     * 设置PreparedStatement运行时的参数值，参数值从Record中获取
     * 
     * @param pstmt PreparedStatement
     * @param fields String[]
     * @param baseParamIndex int 第一个参数的下标
     * @param entryColumnMetaData Map
     * @throws SQLException
     */
    private void setPreparedStatementParameter(PreparedStatement pstmt,
            String[] fields, int baseParamIndex, Map<String, ColumnMetaData> entryColumnMetaData,
            Record recordValue, int j) throws SQLException {
        // Field i binds at baseParamIndex + i. The caller picks the base, for example 1 + number
        // of SET columns for the key part of update.
        for (int i = 0; i < fields.length; i++) {
            String columnName = fields[i];
            Object columnValue = recordValue.getObjectValue(columnName);
            // The metadata keys are upper-cased column names, but the field name is looked up
            // exactly as given. A field written as "name" does not match a column NAME and throws.
            ColumnMetaData columnMetaData = entryColumnMetaData.get(columnName);
            if (columnMetaData == null) {
                throw new RuntimeException("the column " + columnName
                        + " is undefined,please check it and try again.");
            }
            try {
                setPreparedStatementParameter(pstmt, i + baseParamIndex,
                        columnMetaData, columnValue);
            } catch (Exception e) {
                if (e instanceof SQLException) {
                    throw (SQLException) e;
                } else {
                    throw new RuntimeException(
                            "an exception has been catched on column "
                                    + columnName + ",the error detail is "
                                    + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 根据列信息和列数据设置PreparedStatement参数值
     * 
     * @param pstmt PreparedStatement
     * @param paramIndex int /从1开始的位置
     * @param columnMetaData ColumnMetaData
     * @param columnValue Object
     * @throws SQLException
     */
    protected void setPreparedStatementParameter(PreparedStatement pstmt,
            int paramIndex, ColumnMetaData columnMetaData, Object columnValue)
            throws SQLException {
        // The formatter is chosen by the value's runtime type. The target form is chosen by the
        // column's class.
        ValueObjectFormat formatter = ValueObjectFormat.getFormat(columnValue);
        switch (columnMetaData.getColumnJavaLangClass()) {
        case STRING:
            pstmt.setString(paramIndex, formatter.getString(
                    columnValue, null));
            break;
        case NUMBER:
            // NUMBER columns always receive the value converted to BigDecimal, whatever numeric
            // type it started as.
            pstmt.setObject(paramIndex, formatter.getBigDecimal(columnValue));
            break;
        case DATE:
        case TIMESTAMP:
            // DATE and TIMESTAMP columns are both bound as Timestamp. A value without a date binds
            // as a null Timestamp.
            Timestamp ts = getTimestampObject(columnValue, formatter);
            pstmt.setTimestamp(paramIndex, ts);
            break;
        case BLOB:
            byte[] data = formatter.getBytes(columnValue);
            // The bytes are wrapped in a stream with the exact length passed to the driver.
            InputStream is = new ByteArrayInputStream(data);
            pstmt.setBinaryStream(paramIndex, is, data.length);
            break;
        case CLOB:
            String s = formatter.getString(columnValue, "");
            Reader reader = new StringReader(s);
            // The length given is s.length(), the count of UTF-16 chars in the string.
            pstmt.setCharacterStream(paramIndex, reader, s.length());
            break;
        default:
            // Any other class, including the DETECT-style types, is rejected here. The calling
            // loop reports it with the column name.
            throw new RuntimeException(
                    "one java lang class in used is not supported! you can use the following type : STRING/NUMBER/DATE/TIMESTAMP/BLOB/CLOB.");
        }
    }

    private Timestamp getTimestampObject(Object value,
            ValueObjectFormat formatter) {
        Date javaUtilDate = formatter.getJavaUtilDate(value, null);
        // A null value, or one the formatter gives no date for, yields a null timestamp. Otherwise
        // the date from the formatter is converted to millisecond precision.
        return javaUtilDate == null ? null : new Timestamp(javaUtilDate.getTime());
    }

    /**
     * The cache is checked under the upper-cased table name, so "orders" and "ORDERS" share one
     * entry.
     */
    private Map<String, ColumnMetaData> getEntryColumnMetaData(String tableName)
            throws SQLException {
        Map<String, ColumnMetaData> map = columnMetaDataCache.get(tableName
                .toUpperCase());
        if (map == null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // WHERE 1=2 returns no rows but full column metadata, so only the table's
                // structure is read.
                StringBuffer sb = new StringBuffer("SELECT * FROM ").append(
                        tableName).append(" WHERE 1=2");
                ps = m_conn.prepareStatement(sb.toString());
                rs = ps.executeQuery();
                // The map is filled privately and only then put in the cache, so readers never see
                // a partial map.
                Map<String, ColumnMetaData> tmpMap = new HashMap<String, ColumnMetaData>();
                ResultSetMetaData rsmd = rs.getMetaData();
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    ColumnMetaData columnMetaData = new ColumnMetaData(rsmd
                            .getColumnName(i).toUpperCase(), rsmd
                            .getColumnType(i), rsmd.getColumnTypeName(i),
                            getColumnJavaLangClass(rsmd.getColumnType(i)));
                    tmpMap.put(columnMetaData.getColumnName(), columnMetaData);
                }
                // If two threads miss at the same time, both run the query and the later put
                // replaces the earlier map with an equal one.
                columnMetaDataCache.put(tableName.toUpperCase(), tmpMap);
                // The freshly built map is returned directly, so the result holds even if the
                // timer resets the cache right after the put.
                return tmpMap;
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return map;
    }

    /**
     * The argument is a java.sql.Types code from the result set metadata. The JavaLangClass
     * returned decides which setter binds values for that column.
     */
    protected abstract JavaLangClass getColumnJavaLangClass(int columnType);

    /**
     * With selectFields {A,B}, entity T, conditions {ID} and order {A} the result is "SELECT A,B
     * FROM T WHERE 1=1 AND ID=?  ORDER BY A ".
     */
    private String buildSql4FindByRecord(Record recordvalue,
            String[] selectFields, String[] conditionFields, String order[]) {
        StringBuffer sb = new StringBuffer("SELECT ");
        // A null or empty selection means every column.
        if (selectFields == null || selectFields.length == 0) {
            sb.append(" * ");
        } else {
            for (int i = 0; i < selectFields.length; i++) {
                sb.append(selectFields[i]);
                sb.append(",");
            }
            // The trailing comma after the last selected column becomes a space.
            sb.setCharAt(sb.length() - 1, ' ');
        }
        sb.append(" FROM ");
        sb.append(recordvalue.getEntityName());
        if (conditionFields != null && conditionFields.length > 0) {
            sb.append(" WHERE 1=1 ");
            for (int i = 0; i < conditionFields.length; i++) {
                String column = conditionFields[i];
                Object pkValue = recordvalue.getObjectValue(column);
                // Conditions accept no unset value. null, "" and "null" all throw before any SQL
                // is prepared, so IS NULL searches cannot be built here.
                if (pkValue == null || "".equals(pkValue)
                        || "null".equals(pkValue)) {
                    throw new DBException(
                            "some of the condition column is not evaluated, the column name is " + column);
                }
                sb.append("AND ");
                sb.append(column);
                sb.append("=? ");
            }
        }
        if (order != null) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < order.length; i++) {
                // Order entries are copied verbatim, so an entry such as "B DESC" keeps its
                // direction.
                sb.append(order[i]).append(",");
            }
            sb.setCharAt(sb.length() - 1, ' ');
        }
        return sb.toString();
    }

    private List<String> getFieldsFromSqlStatement(String sql) {
        List<String> fields = new ArrayList<String>();
        String s = sql;
        Matcher m = null;
        Pattern parenthesis_pattern = Pattern
                .compile("\\([^\\(\\)]*\\)");
        // Innermost parenthesized groups are removed again and again until none remain. This wipes
        // out function arguments and subqueries: "SELECT MAX(A) X, B FROM T" becomes "SELECT MAX
        // X, B FROM T".
        while (parenthesis_pattern.matcher(s).find()) {
            s = s.replaceAll("\\([^\\(\\)]*\\)", " ");
        }
        // The lazy group stops at the first FROM left after the parentheses are gone. In the
        // example it keeps "MAX  X, B FROM".
        Pattern select_pattern = Pattern.compile(
                "\\s*SELECT\\s+(.*?\\s+FROM)\\s+.*", Pattern.CASE_INSENSITIVE);
        m = select_pattern.matcher(s);
        if (m.find()) {
            s = m.group(1);
        }
        // Each match takes the last dot-free token before a comma or FROM. The example yields X
        // and B, so aliases win, and a qualified name such as T.A gives A.
        Pattern fields_pattern = Pattern.compile("\\s*([^\\s\\.]*)\\s*(,|FROM)",
                Pattern.CASE_INSENSITIVE);
        m = fields_pattern.matcher(s);
        while (m.find()) {
            fields.add(m.group(1));
        }
        return fields;
    }


	/************************************************************
	 *               protected 方法
	 ************************************************************/
	/**
	 * 按字段的数据库类型,从baseParamIndex开始依次填充占位符
	 */
	protected void setPreparedStatementParameter(PreparedStatement pstmt,
			String[] fields, int baseParamIndex,
			Map<String, Integer> entryColumnTypeCode, Record record)
			throws SQLException {
		// This is the same loop as the metadata version, but it works on raw java.sql.Types codes
		// such as those from getEntryColumnTypeCode.
		for (int i = 0; i < fields.length; i++) {
			String columnName = fields[i];
			Object columnValue = record.getObjectValue(columnName);
			ValueObjectFormat formatter = ValueObjectFormat
					.getFormat(columnValue);
			// The lookup is by the exact field name. Maps built by getEntryColumnTypeCode hold
			// upper-case keys, so field names must be upper case to match.
			Integer columnTypeCode = entryColumnTypeCode.get(columnName);
			if (columnTypeCode == null)
				throw new RuntimeException("the column " + columnName
						+ " is undefined,please check it and try again.");
			try {
				// The five-argument overload throws UnsupportedOperationException in this class,
				// so this path works only when a subclass overrides it.
				setPreparedStatementParameter(pstmt, i
						+ baseParamIndex,
						columnTypeCode, columnValue, formatter);
			} catch (Exception e) {
				if (e instanceof SQLException)
					throw (SQLException) e;
				// Non-SQL failures, including that UnsupportedOperationException, are wrapped with
				// the column name.
				throw new RuntimeException(
						"an exception has been catched on column " + columnName
								+ ",the error detail is " + e.getMessage(), e);
			}
		}
	}


	/**
	 * 得到一个Table中每个字段的类型
	 * @see ResultSetMetaData#getColumnClassName(int)
	 * @param entryName String
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, String> getEntryColumnType(String entryName)
			throws SQLException {
		// This result is not cached. Each call runs the metadata query again.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer("SELECT * FROM ");
			sb.append(entryName).append(" WHERE 1=2");
			ps = m_conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			// The map is built before the finally block closes the result set, so it is complete
			// by then.
			return getEntryColumnType(rs.getMetaData());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * 得到一个Table中每个字段的类型
	 * @see ResultSetMetaData#getColumnClassName(int)
	 * @param rsmd ResultSetMetaData
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, String> getEntryColumnType(ResultSetMetaData rsmd)
			throws SQLException {
		Map<String, String> retMap = new HashMap<String, String>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++)
			retMap.put(rsmd.getColumnName(i).toUpperCase(), rsmd.getColumnClassName(i));
		return retMap;
	}


	/**
	 * 得到一个Table中每个字段的类型,JavaDoc中描述的与java本身类型没有多大联系,更倾向于数据库类型,因而得到
	 * Integer类型,其实是在java.sql.Types中定义的静态变量值
	 * @see java.sql.Types
	 * @param entryName String
	 * @throws SQLException
	 * @return Map
	 */
	protected Map<String, Integer> getEntryColumnTypeCode(String entryName)
			throws SQLException {
		// This is also not cached. It returns the raw type codes that the type-code binding loop
		// above expects.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer("SELECT * FROM ");
			sb.append(entryName).append(" WHERE 1=2");
			ps = m_conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			Map<String, Integer> retMap = new HashMap<String, Integer>();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
				retMap.put(rsmd.getColumnName(i).toUpperCase(), rsmd.getColumnType(i));
			return retMap;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * 不同数据库的同一数据类型可能进行不同的处理
	 * @param pstmt PreparedStatement
	 * @param paramIndex int 对应SQL语句中占位符的位置计数,它通常从1开始计数
	 * @param columnTypeCode int 对应DB的数据类型
	 * @param paramValue Object
	 * @param formatter ValueObjectFormat
	 * @throws SQLException
	 */
	protected void setPreparedStatementParameter(
			PreparedStatement pstmt, int paramIndex, int columnTypeCode,
			Object paramValue, ValueObjectFormat formatter)
			throws SQLException {
		// Subclasses that bind by type code must override this. The base version has no conversion
		// of its own.
		throw new UnsupportedOperationException();
	}


	/**
	 *
	 * @param rs ResultSet
	 * @param rsmd ResultSetMetaData
	 * @param entryColumnType Map
	 * @throws SQLException
	 * @return Record
	 */
	protected Record fillRecord(ResultSet rs,
			ResultSetMetaData rsmd, Map<String, String> entryColumnType)
			throws SQLException {
		// The column-type map is ignored here. The row is built by the subclass's two-argument
		// fillRecord.
		return fillRecord(rs, rsmd);
	}
}
