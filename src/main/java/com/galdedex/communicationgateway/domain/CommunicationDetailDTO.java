/*
 * A mutable holder whose setters store the caller's map and list references directly, not copies,
 * so later changes by the caller show through. The test passes details with no model attributes or
 * attachments set, so the client accepts these fields left null.
 */
package com.galdedex.communicationgateway.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;

/**
 * What the calling application sends for an event: at least one of email and mobile, the values
 * that fill the event's templates, and any files to attach.
 */
public class CommunicationDetailDTO implements Serializable {
	private static final long serialVersionUID = 4718063422158904731L;
	private String emailId;
	private String mobileNumber;
	/**
	 * Values may be any object. The test expects them sent as one JSON part in insertion order, so
	 * name=Asha and srNumber=42 arrive as {"name":"Asha","srNumber":42}.
	 */
	private Map<String, Object> modelAttributes;
	/**
	 * Each file becomes its own part named attachments, sent in list order.
	 */
	private List<FileSystemResource> attachments;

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
		// The contact details and attachments are printed as they are, through each element's own
		// toString.
		return "CommunicationDetailDTO [emailId=" + emailId + ", mobileNumber=" + mobileNumber + ", modelAttributes="
				+ modelAttributes + ", attachments=" + attachments + "]";
	}

}
