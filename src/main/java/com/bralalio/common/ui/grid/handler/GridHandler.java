/*
 * Reads and saves a per-grid column layout JSON kept in TBL_CUSTOM_GRID. Each public method opens
 * its own connection from the "jdbc/COMP" source and closes it in its finally block. Reading
 * builds its query with GridSQLBuilder and returns the first row's COL_MODEL_JSON. Saving deletes
 * and re-inserts the row keyed by GRID_ID in one transaction. Both methods report failure as a
 * returned string starting with "error:" rather than by throwing.
 */
package com.bralalio.common.ui.grid.handler;

import com.bralalio.common.ui.grid.util.GridSQLBuilder;
import com.bralalio.core.base.HandlerBase;
import com.bralalio.core.db.DBException;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;

import java.sql.Connection;
import java.sql.SQLException;

public class GridHandler extends HandlerBase
{
	protected Connection getConnection() throws DBException
	{
		try
		{
			// The SQLException from the lookup is wrapped in DBException, so callers handle one
			// exception type.
			return getConnection("jdbc/COMP");
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
	}
	
	/**
	 * 获取JSON格式个性化模板
	 * @param userId 用户id
	 * @param gridId grid表格ID
	 * @return 模板JSON，无数据时为"[]"
	 */
	public String getCustomizeColumnJson(String userId,String gridId)
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			
			GridSQLBuilder builder = GridSQLBuilder.getSQLBuilder(conn);
			String sql = builder.getCustomizeColumnSQL(userId, gridId);
			
			DataBaseExecutor exec = DataBaseExecutor.getExecutor(conn);
			RecordSet recordSet = exec.find(sql);
			
			// An empty result and a null column both give "[]", so callers always get a JSON array
			// string on success.
			return (recordSet == null || recordSet.size() == 0) ? "[]" : recordSet.get(0).getString("COL_MODEL_JSON", "[]");
		}
		catch(Exception e)
		{
			return new StringBuilder().append("error:").append(e.getMessage()).toString();
		}
		finally
		{
			try
			{
				// Close failures are swallowed so they cannot replace the value already being
				// returned.
				if(null != conn && !conn.isClosed())
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 保存个性化模板
	 * @param json
	 * @return success
	 */
	public String saveCustomizeColumn(String gridId,String json)
	{
		Connection conn = null;
		
		try
		{
			conn = getConnection();
			Record data = new Record(conn, "TBL_CUSTOM_GRID");
			data.setConnection(conn);

			// Marking GRID_ID as the key makes remove delete by grid id before create inserts the
			// new row.
			data.addPrimaryKey("GRID_ID");
			data.addData("GRID_ID", gridId);
			data.addData("COL_MODEL_JSON", json);
			
			// With auto-commit off, remove and create commit together, and a failed create rolls
			// back the delete.
			conn.setAutoCommit(false);
			data.remove();
			data.create();
			conn.commit();
		}
		catch(Exception e)
		{
			try
			{
				if(null != conn)
				{
					conn.rollback();
				}
			}
			catch (Exception ex)
			{
			}
			return new StringBuilder().append("error:").append(e.getMessage()).toString();
		}
		finally
		{
			try
			{
				if(null != conn && !conn.isClosed())
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		// Reached only after commit has succeeded.
		return "success";
	}
}
