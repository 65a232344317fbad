package com.bralalio.core.db;

/**
 * Can only be created from classes in com.bralalio.core.db.
 */
public class DBConnectionException extends Exception
{
    /**
     * @param e
     */
    DBConnectionException(Exception e)
    {
        super(e);
    }
}
