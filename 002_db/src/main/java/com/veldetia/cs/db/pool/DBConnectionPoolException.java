package com.veldetia.cs.db.pool;

import java.sql.SQLException;

public class DBConnectionPoolException extends SQLException {
    /**
     * Constructor with a parameter describing the exception.
     *
     * @param msg Message describing the exception.
     */
    public DBConnectionPoolException(String msg) {
        super(msg);
    }

    public DBConnectionPoolException(String msg, Throwable cause) {
        super(msg, cause);
        // An SQLException cause is also chained as the next exception.
        if (cause instanceof SQLException) {
            setNextException((SQLException) cause);
        }
    }

}
