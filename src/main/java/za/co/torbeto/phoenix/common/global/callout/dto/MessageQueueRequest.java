/*
 * A mutable bean for a message to be queued, filled through setters and read back through getters,
 * with addresses and attachments held as DTO lists. Every field except tags starts at its Java
 * default, so unset lists and strings are null, flags are false and numOfRetries is zero. tags is
 * created once and never replaced, and setTags merges into it. toStringLite shortens long bodies
 * and prints attachments in their lite form for logging.
 */
package za.co.torbeto.phoenix.common.global.callout.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import za.co.torbeto.phoenix.common.global.callout.enums.MessageType;

public class MessageQueueRequest {
	
	private MessageType type;
	private List<MessageAddressDTO> to;
	private List<MessageAddressDTO> cc;
	private List<MessageAddressDTO> bcc;
	private String subject;
	private String body;
	private List<AttachmentDTO> attachments;
	private boolean batchMessage;
	private int numOfRetries;
	private boolean internalIncident;
	private boolean popEmail;
	private String traceId;
	/**
	 * Final and never null. getTags hands out this same map, so a caller that changes it changes
	 * the request.
	 */
	private final Map<String, String> tags = new HashMap<>();

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public List<MessageAddressDTO> getTo() {
		return to;
	}

	public void setTo(List<MessageAddressDTO> to) {
		this.to = to;
	}

	public List<MessageAddressDTO> getCc() {
		return cc;
	}

	public void setCc(List<MessageAddressDTO> cc) {
		this.cc = cc;
	}

	public List<MessageAddressDTO> getBcc() {
		return bcc;
	}

	public void setBcc(List<MessageAddressDTO> bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List<AttachmentDTO> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentDTO> attachments) {
		this.attachments = attachments;
	}

	
	public boolean isBatchMessage() {
		return batchMessage;
	}

	public void setBatchMessage(boolean batchMessage) {
		this.batchMessage = batchMessage;
	}
	
	

	public int getNumOfRetries() {
		return numOfRetries;
	}

	public void setNumOfRetries(int numOfRetries) {
		this.numOfRetries = numOfRetries;
	}
	
	

	public void setInternalIncident(boolean internalIncident) {
		this.internalIncident = internalIncident;
	}

	public boolean isInternalIncident() {
		return internalIncident;
	}

	public boolean isPopEmail() {
		return popEmail;
	}

	public void setPopEmail(boolean popEmail) {
		this.popEmail = popEmail;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return traceId;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	/**
	 * Adds the given entries to the existing tags rather than replacing them. Keys already present
	 * are overwritten and all others are kept. A null map throws NullPointerException from putAll.
	 */
	public void setTags(Map<String, String> map) {
		tags.putAll(map);
	}

	@Override
	public String toString() {
		return "MessageQueueRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject='" + subject + '\'' +
				", body='" + body + '\'' +
				", attachments=" + attachments +
				", batchMessage=" + batchMessage +
				", numOfRetries=" + numOfRetries +
				", internalIncident=" + internalIncident +
				", popEmail=" + popEmail +
				", traceId='" + traceId + '\'' +
				", tags=" + tags +
				'}';
	}

	public String toStringLite() {
		String body = this.body;

		// A null body is logged as an empty string rather than as "null".
		if (body == null) {
			body = "";
		}

		// A body of 1001 characters or more is cut to its first 999. A body of exactly 1000
		// characters is printed whole.
		if (body.length() >= 1001) {
			body = body.substring(0, 999);
		}

		// A null attachments list prints as "[null]". Otherwise each AttachmentDTO's lite string
		// is joined with commas inside brackets.
		return "MessageQueueRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject='" + subject + '\'' +
				", body='" + body + '\'' +
				", attachments=[" + (attachments != null ? attachments.stream().map(AttachmentDTO::toStringLite).collect(Collectors.joining(",")) : null) + "]" +
				", batchMessage=" + batchMessage +
				", numOfRetries=" + numOfRetries +
				", internalIncident=" + internalIncident +
				", popEmail=" + popEmail +
				", traceId='" + traceId + '\'' +
				", tags=" + tags +
				'}';
	}
}
