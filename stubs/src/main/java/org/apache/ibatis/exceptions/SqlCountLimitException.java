/*
 * Stand-in for the result-size exception of the platform's MyBatis build (no registry serves it), written from
 * its callers: thrown when a query gives more rows than the big-SQL limit allows.
 */
package org.apache.ibatis.exceptions;

public class SqlCountLimitException extends PersistenceException {

    public SqlCountLimitException(String message) {
        super(message);
    }
}
