package com.telvozo.basic;

/**
 * Exception de base des DAO et des controleurs.
 */
public class BasicException extends Exception {

    public BasicException(String msg) {
        super(msg);
    }

    public BasicException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * DataLogic uses this form to wrap every SQLException, keeping the cause.
     */
    public BasicException(Throwable cause) {
        super(cause);
    }
}
