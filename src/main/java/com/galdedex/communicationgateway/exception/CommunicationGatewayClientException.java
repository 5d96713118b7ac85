/*
 * Checked exception for gateway client failures; the single-argument Exception constructor takes
 * its message from the wrapped cause and keeps that cause.
 */
package com.galdedex.communicationgateway.exception;

public class CommunicationGatewayClientException extends Exception {

	private static final long serialVersionUID = -5986374027494504124L;

	public CommunicationGatewayClientException(Exception e) {
		super(e.getMessage(),e);
	}

	public CommunicationGatewayClientException(String errorMsg, Exception e) {
		super(errorMsg, e);
	}

	public CommunicationGatewayClientException(String message) {
		super(message);
	}

}
