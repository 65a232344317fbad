-- Statement log written by com.bralalio.core.db.DataBaseExecutorProxy
CREATE TABLE TMP_DB_EXEC_LOG (
	CALLER VARCHAR2(256),
	SQL VARCHAR2(4000),
	TIME NUMBER(20),
	CREATE_TIME DATE DEFAULT SYSDATE
);
