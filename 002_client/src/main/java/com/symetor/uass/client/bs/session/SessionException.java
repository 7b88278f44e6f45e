/*
 * Unchecked exception for limit breaches and encryption failures, so throws clauses that name it
 * are optional.
 */
package com.symetor.uass.client.bs.session;

public class SessionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SessionException(String msg) {
        super(msg);
    }
}
