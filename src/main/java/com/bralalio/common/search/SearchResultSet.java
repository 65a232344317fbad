/*
 * Declares a package-private result set offering an adapter visitor, a where-clause getter and an
 * iterator.
 */
package com.bralalio.common.search;

import com.bralalio.common.search.util.UDSAdapter;

import java.util.Iterator;

class SearchResultSet {
    public void visitResultSet(UDSAdapter adapter) {
    }

    public String getWhereClause(boolean bStartWithSelect) {
        return null;
    }

    public Iterator iterator() {
        return null;
    }
}
