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
        this(msg);
        // Only an SQLException cause is kept, chained as the next exception. Other causes are
        // discarded.
        if (cause instanceof SQLException) {
            setNextException((SQLException) cause);
        }
    }

}
