/*
 * Extends the Oracle executor so that character and character-LOB parameters are bound in national
 * character (NCHAR) form. It also narrows the connections it claims to Oracle driver connections.
 */
package com.bralalio.core.db.impl.support.oracledriver;

import com.bralalio.core.db.ColumnMetaData;
import com.bralalio.core.db.impl.OracleDataBaseExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;

/**
 * 对字符类型的参数以NCHAR形式传递给Oracle驱动
 */
public class OracleNLSSupportDataBaseExecutor extends OracleDataBaseExecutor {
	
	public OracleNLSSupportDataBaseExecutor(Connection conn){
		super(conn);
	}
	
	/**
	 * For CLOB, NCLOB, NVARCHAR and VARCHAR type codes the slot is marked NCHAR first, so the form
	 * of use is in place when the parent binds the value. Other codes fall straight through. The
	 * cast throws ClassCastException if the statement is not an Oracle one.
	 */
	protected void setPreparedStatementParameter(PreparedStatement pstmt,int paramIndex,ColumnMetaData mt,Object value) throws SQLException{
		switch(mt.getColumnTypeCode()){
			case Types.CLOB:
			case Types.NCLOB:
			case Types.NVARCHAR:
			case Types.VARCHAR:
				OraclePreparedStatement oPstmt = (OraclePreparedStatement)pstmt;				
				oPstmt.setFormOfUse(paramIndex, OraclePreparedStatement.FORM_NCHAR);
				break;
		}
		
		super.setPreparedStatementParameter(pstmt, paramIndex, mt, value);		
	}

	/**
	 * Returns true only when the connection is non-null, the parent executor accepts it, and it is
	 * an instance of the Oracle driver's connection class; every other case returns false.
	 */
	public boolean support(Connection conn){
		if(conn != null && super.support(conn)){
			if(conn instanceof oracle.jdbc.driver.OracleConnection){
				return true;
			}
		}
		return false;
	}

}
