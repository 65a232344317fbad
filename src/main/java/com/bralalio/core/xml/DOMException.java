/*
 * Unchecked exception carrying a checked cause, used for XPath failures.
 */
package com.bralalio.core.xml;

public class DOMException extends RuntimeException {

	private static final long serialVersionUID = -8915489827954393610L;

	public DOMException(Exception e){
		super(e);
	}
	
}
