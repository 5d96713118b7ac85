package com.galdedex.communicationgateway.domain;

import java.io.Serializable;

/**
 * The gateway's answer: statusCode 1000 is success; otherwise error holds the gateway's error
 * object as it was read from the JSON.
 */
public class CommunicateionGatewayResponseDTO implements Serializable {
	private static final long serialVersionUID = -3150972275881042615L;
	private int statusCode;
	private Object error;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "CommunicateionGatewayResponseDTO [statusCode=" + statusCode + ", error=" + error + "]";
	}

}
