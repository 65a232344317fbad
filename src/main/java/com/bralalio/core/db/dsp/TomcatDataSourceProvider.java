/*
 * Resolves a DataSource by putting java:comp/env/ in front of the name before the JNDI lookup, so
 * the name jdbc/main is looked up as java:comp/env/jdbc/main.
 */
package com.bralalio.core.db.dsp;

import com.bralalio.core.db.DataSourceProvider;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class TomcatDataSourceProvider implements DataSourceProvider {
    public TomcatDataSourceProvider() {
    }

    public DataSource getDataSource(Context ctx, String name) throws NamingException {
        return (DataSource) ctx.lookup("java:comp/env/" + name);
    }
}
