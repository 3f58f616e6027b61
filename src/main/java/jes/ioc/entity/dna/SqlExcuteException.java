/*
 * Checked exception for SQL execution failures; its four constructors pass message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package jes.ioc.entity.dna;

/**
 * sql执行异常
 * SqlExcuteException
 */
public class SqlExcuteException extends Exception{
    public SqlExcuteException() {
    }

    public SqlExcuteException(String message, Throwable cause) {
        super(message, cause);
    }

    public SqlExcuteException(String message) {
        super(message);
    }

    public SqlExcuteException(Throwable cause) {
        super(cause);
    }
}
