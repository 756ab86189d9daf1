/*
 * Carries one outgoing message in its dispatch form: recipients by role, an optional subject, a
 * finished body, attachments, a reply-to address and a trace id, all fixed at construction. The
 * constructor stores the given collections and Optional as passed, with no null checks. Two kinds
 * of type are held: the MessageType enum in type and a free-text messageType, which isStatement
 * tests. toString prints every attachment in full, while toStringLite prints each one through
 * Attachment.toStringLite.
 */
package za.co.torbeto.phoenix.common.global.callout.dto;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import za.co.torbeto.phoenix.common.global.callout.enums.MessageType;

public final class MessageDispatchRequest {

	private final MessageType type;
	private final Collection<MessageAddress> to;
	private final Collection<MessageAddress> cc;
	private final Collection<MessageAddress> bcc;
	private final Optional<String> subject;
	private final String body;
	private final Collection<Attachment> attachments;
	private final String replyTo;
	private final String messageType;
	private final String traceId;

	public MessageDispatchRequest(MessageType type, Collection<MessageAddress> to, Collection<MessageAddress> cc,
			Collection<MessageAddress> bcc, Optional<String> subject, String body, Collection<Attachment> attachments,
			String replyTo, String messageType, String traceId) {
		this.type = type;
		this.to = to;
		this.cc = cc;
		this.bcc = bcc;
		this.subject = subject;
		this.body = body;
		this.attachments = attachments;
		this.replyTo = replyTo;
		this.messageType = messageType;
		this.traceId = traceId;
	}

	public MessageType getType() {
		return type;
	}

	public Collection<MessageAddress> getTo() {
		return to;
	}

	public Collection<MessageAddress> getCc() {
		return cc;
	}

	public Collection<MessageAddress> getBcc() {
		return bcc;
	}

	public Optional<String> getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Collection<Attachment> getAttachments() {
		return attachments;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getMessageType() {
		return messageType;
	}

	/**
	 * The comparison ignores case, so "Statement" and "STATEMENT" both count. A null messageType
	 * gives false rather than throwing.
	 */
	public boolean isStatement() {
		return "statement".equalsIgnoreCase(this.messageType);
	}

	public String getTraceId() {
		return traceId;
	}

	@Override
	public String toString() {
		return "MessageDispatchRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject=" + subject +
				", body='" + body + '\'' +
				", attachments=" + attachments +
				", replyTo='" + replyTo + '\'' +
				", messageType=" + messageType +
				", traceId='" + traceId + '\'' +
				'}';
	}

	/**
	 * attachments must not be null here, because it is streamed. The lite attachment strings are
	 * joined with commas and no brackets, and the body is still printed whole.
	 */
	public String toStringLite() {
		return "MessageDispatchRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject=" + subject +
				", body='" + body + '\'' +
				", attachments=" + attachments.stream().map(Attachment::toStringLite).collect(Collectors.joining(",")) +
				", replyTo='" + replyTo + '\'' +
				", messageType=" + messageType +
				", traceId='" + traceId + '\'' +
				'}';
	}
}
