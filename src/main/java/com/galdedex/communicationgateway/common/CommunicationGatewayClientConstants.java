/*
 * Shared constants: error message texts, a numeric success code, and the properties file name and
 * default folder that ConfigurationBeans searches.
 */
package com.galdedex.communicationgateway.common;

public interface CommunicationGatewayClientConstants {
	String INVALID_URL = "Invalid URL";
	String INVALID_COMMUNICATION_MODE_VALUE = "Invalid Communication modes";
	String INVALID_EVENT_CODE = "Invalid Event code.";
	String NULL_API_RESPONSE = "Null/Empty response";
	int SUCCESS_CODE = 1000;
	String PROPERTY_FILE_NAME = "communicationgateway_client.properties";
	String DEFAULT_FOLDER_LOCATION = "/home/appuser/";
}
