/*
 * Looks up a DataSource by passing the given name unchanged to the JNDI context and casting the
 * bound object; a binding that is not a DataSource fails the cast.
 */
package com.bralalio.core.db.dsp;

import com.bralalio.core.db.DataSourceProvider;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DefaultDataSourceProvider implements DataSourceProvider {
    public DefaultDataSourceProvider() {
    }

    public DataSource getDataSource(Context ctx, String name) throws NamingException {
        return (DataSource) ctx.lookup(name);
    }
}
