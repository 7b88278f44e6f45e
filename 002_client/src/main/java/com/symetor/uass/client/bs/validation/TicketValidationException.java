/*
 * Checked exception for ticket validation failures, built from either a message or a wrapped
 * cause.
 */
package com.symetor.uass.client.bs.validation;

public class TicketValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public TicketValidationException(String message) {
		super(message);
	}
	
	public TicketValidationException(Throwable t) {
        super(t);
    }
    
}
