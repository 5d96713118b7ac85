/*
 * Carries one communication request: an event code, an optional email and mobile number, template
 * model attributes and file attachments. The request is turned into a multi-value map suited to a
 * multipart form. Each of the three constructors fills a different set of fields. One of them
 * copies everything from a CommunicationDetailDTO plus an enum event code. getAsMultiValueMap adds
 * only the optional fields that are set, while eventCode is always added.
 */
package com.galdedex.communicationgateway.domain;

import com.galdedex.communicationgateway.enums.CommunicationGatewayEventCode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;

public class CommunicateionGatewayRequestDTO implements Serializable {
	private static final long serialVersionUID = -9023622669965528498L;
	private String eventCode;
	private String emailId;
	private String mobileNumber;
	private Map<String, Object> modelAttributes;
	private List<FileSystemResource> attachments;

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public Map<String, Object> getModelAttributes() {
		return modelAttributes;
	}

	public void setModelAttributes(Map<String, Object> modelAttributes) {
		this.modelAttributes = modelAttributes;
	}

	public List<FileSystemResource> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<FileSystemResource> attachments) {
		this.attachments = attachments;
	}

	@Override
	public String toString() {
		return "CommunicateionGatewayRequestDTO [eventCode=" + eventCode + ", emailId=" + emailId + ", mobileNumber="
				+ mobileNumber + ", modelAttributes=" + modelAttributes + ", attachments=" + attachments + "]";
	}

	public CommunicateionGatewayRequestDTO(String eventCode, String emailId, String mobileNumber,
			Map<String, Object> modelAttributes, List<FileSystemResource> attachments) {
		super();
		this.eventCode = eventCode;
		this.emailId = emailId;
		this.mobileNumber = mobileNumber;
		this.modelAttributes = modelAttributes;
		this.attachments = attachments;
	}

	/**
	 * Leaves emailId and attachments null, so getAsMultiValueMap omits both keys.
	 */
	public CommunicateionGatewayRequestDTO(String eventCode, String mobileNumber, Map<String, Object> modelAttributes) {
		super();
		this.eventCode = eventCode;
		this.mobileNumber = mobileNumber;
		this.modelAttributes = modelAttributes;
	}

	/**
	 * The event code is stored as the enum's toString() text. Passing a null eventCode or null
	 * communicationDetailDTO throws NullPointerException here.
	 */
	public CommunicateionGatewayRequestDTO(CommunicationGatewayEventCode eventCode,
			CommunicationDetailDTO communicationDetailDTO) {
		this.eventCode = eventCode.toString();
		this.emailId = communicationDetailDTO.getEmailId();
		this.mobileNumber = communicationDetailDTO.getMobileNumber();
		this.modelAttributes = communicationDetailDTO.getModelAttributes();
		this.attachments = communicationDetailDTO.getAttachments();
	}

	public MultiValueMap<String, Object> getAsMultiValueMap() {
		MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
		// Added even when eventCode is null, as a one-element list holding null.
		multiValueMap.put("eventCode", Arrays.asList(this.eventCode));
		// StringUtils.isEmpty treats null and "" alike, so in either case the key is left out.
		if (!StringUtils.isEmpty(this.mobileNumber)) {
			multiValueMap.put("mobileNumber", Arrays.asList(this.mobileNumber));
		}
		if (!StringUtils.isEmpty(this.emailId)) {
			multiValueMap.put("emailId", Arrays.asList(this.emailId));
		}
		if (this.modelAttributes != null) {
			// The whole attribute map is stored as a single value under one key, not expanded into
			// one entry per attribute.
			multiValueMap.put("modelAttributes", Arrays.asList(this.modelAttributes));
		}
		if (this.attachments != null) {
			// add appends to the same key, so three attachments give one "attachments" key holding
			// three values. An empty list adds no key at all.
			for (FileSystemResource attachment : attachments) {
				multiValueMap.add("attachments", attachment);
			}
		}
		return multiValueMap;
	}

}
