/*
 * Declares no members, so it imposes no methods on implementers.
 */
package com.bralalio.core.db;

public interface IDataBaseExecutor {
}
