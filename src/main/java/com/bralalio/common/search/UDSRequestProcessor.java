/*
 * Handles a request in three steps; a subclass overrides any of the empty hooks begin, process and
 * end.
 */
package com.bralalio.common.search;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class UDSRequestProcessor {
	/**
	 * Final so the order begin, process, end cannot change. An exception from one step skips the
	 * steps after it.
	 */
	public final void doProcess(HttpServletRequest request, HttpServletResponse response) throws Exception {
		begin(request, response);
		process(request, response);
		end(request, response);
	}
	
	protected void begin(HttpServletRequest request, HttpServletResponse response) throws Exception {}
	
	protected void process(HttpServletRequest request, HttpServletResponse response) throws Exception {}
	
	protected void end(HttpServletRequest request, HttpServletResponse response) throws Exception {}
}
