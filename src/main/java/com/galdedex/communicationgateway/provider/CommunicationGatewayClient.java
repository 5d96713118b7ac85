/*
 * Sends event-driven communications, such as email or SMS, by POSTing to a configured HTTP
 * endpoint and reporting every failure as CommunicationGatewayClientException. The public
 * sendCommunication checks the event code and contact details and builds a request DTO. It passes
 * that DTO to the private overload, which sets headers, posts the DTO's multi-value map form and
 * returns the parsed response body. The public method then compares the body's status code with
 * SUCCESS_CODE. The URL, content type and authorization come from the
 * communicationGatewayClientConfig bean, and all instances share one static RestTemplate.
 */
package com.galdedex.communicationgateway.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdedex.communicationgateway.common.CommunicationGatewayClientConstants;
import com.galdedex.communicationgateway.domain.CommunicateionGatewayRequestDTO;
import com.galdedex.communicationgateway.domain.CommunicateionGatewayResponseDTO;
import com.galdedex.communicationgateway.domain.CommunicationDetailDTO;
import com.galdedex.communicationgateway.enums.CommunicationGatewayEventCode;
import com.galdedex.communicationgateway.exception.CommunicationGatewayClientException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class CommunicationGatewayClient {

	private static final Logger logger = Logger.getLogger(CommunicationGatewayClient.class);

	/**
	 * Used only to turn a failed response's error object into JSON for the exception message.
	 */
	private @Autowired ObjectMapper objectMapper;

	/* values */

	private @Value("#{communicationGatewayClientConfig.getString('SEND_COMMUNICATION_API_URL')}") String SEND_COMMUNICATION_API_URL;

	/**
	 * Sent as the Content-Type header; for a MultiValueMap body, Spring's form converter uses it
	 * to choose URL-encoded or multipart encoding.
	 */
	private @Value("#{communicationGatewayClientConfig.getString('SEND_COMMUNICATION_API_CONTENT_TYPE')}") String SEND_COMMUNICATION_API_CONTENT_TYPE;

	/**
	 * Optional; when empty, no Authorization header is sent.
	 */
	private @Value("#{communicationGatewayClientConfig.getString('SEND_COMMUNICATION_API_AUTHORIZATION')}") String SEND_COMMUNICATION_API_AUTHORIZATION;

	private static RestTemplate restTemplate;

	private static int TIME_OUT = 30;

	static {
		// One client is shared by every instance, with a 30 × 1000 = 30000 ms connect and read timeout.
		restTemplate = new RestTemplate();
		((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(1000 * TIME_OUT);
		((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(1000 * TIME_OUT);
	}

	/**
	 * Performs the raw POST and returns the response body, which may be null; it does not
	 * interpret the status code.
	 */
	private CommunicateionGatewayResponseDTO sendCommunication(CommunicateionGatewayRequestDTO communicationRequest)
			throws CommunicationGatewayClientException {
		logger.debug("Inside HTTP POST ::" + SEND_COMMUNICATION_API_URL + "::payload:" + communicationRequest);

		CommunicateionGatewayResponseDTO response = null;
		try {

			// Checked inside the try, so this exception is caught below and wrapped again; its
			// message is kept through the cause-message constructor.
			if (StringUtils.isEmpty(SEND_COMMUNICATION_API_URL)) {
				logger.error("URL is null/empty, cannot get the http connection");
				throw new CommunicationGatewayClientException(CommunicationGatewayClientConstants.INVALID_URL);
			}

			// Setting headers
			HttpHeaders requestHeaders = new HttpHeaders();

			requestHeaders.set("Content-Type", SEND_COMMUNICATION_API_CONTENT_TYPE);

			if (!StringUtils.isEmpty(SEND_COMMUNICATION_API_AUTHORIZATION)) {
				requestHeaders.set("Authorization", SEND_COMMUNICATION_API_AUTHORIZATION);
			}

			// Preparing the request
			MultiValueMap<String, Object> request = communicationRequest.getAsMultiValueMap();
			// Adding Header,Request to HttpEntity. Submitting the request:
			HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
					request, requestHeaders);
			ResponseEntity<CommunicateionGatewayResponseDTO> responseOject = restTemplate
					.exchange(SEND_COMMUNICATION_API_URL, HttpMethod.POST, requestEntity,
							CommunicateionGatewayResponseDTO.class);

			if (responseOject == null) {
				logger.error("Null response from :" + SEND_COMMUNICATION_API_URL);
				throw new CommunicationGatewayClientException(CommunicationGatewayClientConstants.NULL_API_RESPONSE);
			}

			// A null body is passed back as is; the caller's status check then throws, and its
			// generic catch wraps that error.
			response = responseOject.getBody();

			logger.info("Response object for " + SEND_COMMUNICATION_API_URL + " is -" + response);
		} catch (Exception e) {
			logger.error("Exception while calling api ::" + SEND_COMMUNICATION_API_URL + ":: for parameter :"
					+ communicationRequest, e);
			// Wraps every failure, including connect or read timeouts after 30 s and HTTP error
			// statuses raised by RestTemplate, keeping the original exception as the cause.
			throw new CommunicationGatewayClientException(e);
		}
		logger.debug("End HTTP POST ::" + response);
		return response;
	}

	/**
	 * Returns true on success and throws on every failure, so it never returns false.
	 */
	public boolean sendCommunication(CommunicationGatewayEventCode eventCode,
			CommunicationDetailDTO communicationDetailDTO) throws CommunicationGatewayClientException {

		logger.info("Sending communication for event code ::" + eventCode + " :: " + communicationDetailDTO);
		try {

			if (eventCode == null) {
				throw new CommunicationGatewayClientException(CommunicationGatewayClientConstants.INVALID_EVENT_CODE);
			}

			// At least one channel is required; a null communicationDetailDTO fails here and is
			// wrapped by the generic catch.
			if (StringUtils.isEmpty(communicationDetailDTO.getEmailId())
					&& StringUtils.isEmpty(communicationDetailDTO.getMobileNumber())) {
				throw new CommunicationGatewayClientException(
						CommunicationGatewayClientConstants.INVALID_COMMUNICATION_MODE_VALUE);
			}
			CommunicateionGatewayRequestDTO communicationRequest = new CommunicateionGatewayRequestDTO(eventCode,
					communicationDetailDTO);
			CommunicateionGatewayResponseDTO response = sendCommunication(communicationRequest);
			logger.info("Response from Send communication for event code ::" + response);
			if (CommunicationGatewayClientConstants.SUCCESS_CODE != response.getStatusCode()) {
				// A missing error object gives an exception with a null message.
				String errorReason = response.getError() != null ? objectMapper.writeValueAsString(response.getError())
						: null;
				logger.error("Sending communication to ::" + communicationDetailDTO + " has been failed with reason::"
						+ errorReason);
				throw new CommunicationGatewayClientException(errorReason);
			}
		} catch (CommunicationGatewayClientException e) {
			// Rethrown unchanged so that validation and status messages are not wrapped a second
			// time.
			logger.error("Exception while sending communication to ::" + communicationDetailDTO, e);
			throw e;
		} catch (Exception e) {
			logger.error("Exception while sending communication to ::" + communicationDetailDTO, e);
			throw new CommunicationGatewayClientException(e);
		}
		return true;
	}

}
