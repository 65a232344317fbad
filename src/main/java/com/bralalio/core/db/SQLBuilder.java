/*
 * Marker type that SQLBuilderFactory instantiates for each database type.
 */
package com.bralalio.core.db;

public interface SQLBuilder {

}
