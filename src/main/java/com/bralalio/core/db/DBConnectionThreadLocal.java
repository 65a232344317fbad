/*
 * Records, per thread, each JDBC connection passed to addConnection with its call stack, so
 * closeConnection can close any still open, log where it was obtained, and clear the thread's map.
 * Both do nothing unless the static enable flag, shared by all threads, is true.
 */
package com.bralalio.core.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据库连接与当前线程绑定
 */
class DBConnectionThreadLocal {
	private static Logger logger = Logger.getLogger(DBConnectionThreadLocal.class);
	private static ThreadLocal<Map<Connection,StackTraceElement[]>> m_local = new ThreadLocal();
	private DBConnectionThreadLocal(){

	}

	private static boolean m_bEnable = false;

	public static boolean enable() {
		return m_bEnable;
	}

	public static void enable(boolean bEnable) {
		m_bEnable = bEnable;
	}

	public static void addConnection(Connection conn){
		try {
			if (!m_bEnable)
				return;
			if (conn == null)
				return;
			Map<Connection,StackTraceElement[]> map = m_local.get();
			if (map == null) {
				map = new HashMap();
				m_local.set(map);
			}
			// Adding the same connection twice keeps only the newest stack; any exception here is
			// swallowed silently.
			map.put(conn, new Throwable().getStackTrace());
		}catch(Exception e) {
		}
	}

	public static void closeConnection(){
		if (!m_bEnable)
			return;
		Map<Connection,StackTraceElement[]> map = m_local.get();
		if (map == null)
			return;
		Iterator<Connection> it = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		Connection conn = null;
		while(it.hasNext()) {
			conn = it.next();
			//这是为了保证程序的稳健
			try {
				if (conn != null && !conn.isClosed()) {
					StackTraceElement[] stack = map.get(conn);
					// Frame 0 is addConnection itself, so index 3 is three calls above it; a
					// shorter stack throws here, is caught below, and leaves that connection open.
					StackTraceElement element = stack[3];
					sb.setLength(0);
					sb.append("a connection was not closed, but it was alread closed automatically. this connection get at ");
					sb.append(element.getClassName()).append(".").append(element.getMethodName());
					sb.append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")");
					logger.warn(sb.toString());
					conn.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the map lets the next addConnection on this thread start a fresh one.
		m_local.set(null);
	}
}
