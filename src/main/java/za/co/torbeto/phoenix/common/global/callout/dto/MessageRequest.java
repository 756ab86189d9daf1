/*
 * Describes a message to send, with either a static body or a template code plus data. It is
 * assembled through the nested Builder and two static factories that preset the type, recipients
 * and body. The constructor copies the to, cc and bcc collections into lists of its own. It keeps
 * the builder's templateData, attachments, exclusion set and tags map as the same objects, so
 * builder calls made after build() still change a request that is already built. subject,
 * staticBody and templateCode are transient and are handled by writeObject and readObject, which
 * must read them in the order they are written.
 */
package za.co.torbeto.phoenix.common.global.callout.dto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import za.co.torbeto.phoenix.common.global.callout.enums.MessageType;
import za.co.torbeto.phoenix.common.global.dnc_emails.ExclusionType;

/**
 * Built only through Builder, because the constructor is private. batchMessage and traceId stay
 * settable after build, while everything else has no setter.
 */
public class MessageRequest implements Serializable {

	/**
	 * Must be equal on the writing and reading side, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5494509907587909437L;

	/**
	 * Not set by the builder. It starts false, and defaultWriteObject writes it with the other
	 * non-transient fields.
	 */
	private boolean batchMessage;
	private String traceId;

	private final Collection<MessageAddress> to = new ArrayList<>();
	private final Collection<MessageAddress> cc = new ArrayList<>();
	private final Collection<MessageAddress> bcc = new ArrayList<>();
	private final MessageType type;
	/**
	 * Transient because Optional cannot be serialized. readObject rebuilds it with ofNullable, so
	 * after deserialization it is empty, never null.
	 */
	private transient Optional<String> subject;
	private transient Optional<String> staticBody;
	private transient Optional<String> templateCode;
	private final Map<String, Object> templateData;
	private final Collection<Attachment> attachments;
	private final boolean internalIncident;
	private final boolean popEmail;
	private final Set<ExclusionType> exclusionTypes;
	private final Map<String, String> tags;

	/**
	 * to, cc and bcc are copied element by element, so later changes to the caller's recipient
	 * collections do not reach this request. A null recipient collection leaves its list empty.
	 */
	private MessageRequest(Builder builder) {
		this.type = builder.type;
		addAllNullable(this.to, builder.to);
		addAllNullable(this.cc, builder.cc);
		addAllNullable(this.bcc, builder.bcc);
		this.subject = builder.subject;
		this.staticBody = builder.staticBody;
		this.templateCode = builder.templateCode;
		this.templateData = builder.templateData;
		this.attachments = builder.attachments;
		this.internalIncident = builder.internalIncident;
		this.popEmail = builder.popEmail;
		this.exclusionTypes = builder.exclusionType;
		this.tags = builder.tags;

	}

	/**
	 * Returns the Builder, not a request, so callers can add a subject, cc or attachments before
	 * calling build(). A null body throws NullPointerException from Optional.of.
	 */
	public static Builder forStaticBody(MessageType messageType, Collection<MessageAddress> recipients, String body) {
		return new MessageRequest.Builder()
				.type(messageType)
				.to(recipients)
				.staticBody(body);
	}

	/**
	 * Setting templateCode makes isTemplatedBody true. Nothing stops a static body from also being
	 * set on the same builder.
	 */
	public static Builder forTemplatedBody(MessageType messageType, Collection<MessageAddress> recipients,
			String templateCode, Map<String, Object> templateData) {
		return new MessageRequest.Builder()
				.type(messageType)
				.to(recipients)
				.templateCode(templateCode)
				.templateData(templateData);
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

	public Optional<String> getStaticBody() {
		return staticBody;
	}

	public Optional<String> getTemplateCode() {
		return templateCode;
	}

	public Map<String, Object> getTemplateData() {
		return templateData;
	}

	/**
	 * Decided only by whether a template code was set. staticBody is not consulted.
	 */
	public boolean isTemplatedBody() {
		return templateCode.isPresent();
	}

	public Collection<Attachment> getAttachments() {
		return attachments;
	}

	public boolean isInternalIncident() {
		return internalIncident;
	}

	public boolean isPopEmail() {
		return popEmail;
	}

	public Set<ExclusionType> getExclusionTypes() {
		return exclusionTypes;
	}

	public static class Builder {
		private MessageType type;
		private Collection<MessageAddress> to;
		private Collection<MessageAddress> cc;
		private Collection<MessageAddress> bcc;
		/**
		 * The Optionals start empty and templateData starts as an immutable empty map. These
		 * fields stay non-null unless null is passed to templateData.
		 */
		private Optional<String> subject = Optional.empty();
		private Optional<String> staticBody = Optional.empty();
		private Optional<String> templateCode = Optional.empty();
		private Map<String, Object> templateData = Collections.emptyMap();
		/**
		 * Starts as a new list so that attachment() can add to it. Once attachments(...) replaces
		 * it, attachment() adds to the caller's collection, which throws if that collection is
		 * unmodifiable.
		 */
		private Collection<Attachment> attachments = new ArrayList<>();
		private boolean internalIncident;
		private boolean popEmail;
		/**
		 * exclusionType and tags are final and only merged into, so repeated exclusionTypes(...)
		 * or tags(...) calls add to earlier entries rather than replacing them.
		 */
		private final Set<ExclusionType> exclusionType = new HashSet<>();
		private final Map<String, String> tags = new HashMap<>();

		/**
		 * Private, so a builder can only be obtained through forStaticBody or forTemplatedBody.
		 */
		private Builder() {}

		public Builder type(MessageType type) {
			this.type = type;
			return this;
		}

		public Builder to(Collection<MessageAddress> to) {
			this.to = to;
			return this;
		}

		public Builder cc(Collection<MessageAddress> cc) {
			this.cc = cc;
			return this;
		}

		public Builder bcc(Collection<MessageAddress> bcc) {
			this.bcc = bcc;
			return this;
		}

		public Builder subject(String subject) {
			this.subject = Optional.of(subject);
			return this;
		}

		public Builder staticBody(String staticBody) {
			this.staticBody = Optional.of(staticBody);
			return this;
		}

		public Builder templateCode(String templateCode) {
			this.templateCode = Optional.of(templateCode);
			return this;
		}

		public Builder templateData(Map<String, Object> templateData) {
			this.templateData = templateData;
			return this;
		}

		public Builder attachments(Collection<Attachment> attachments) {
			this.attachments = attachments;
			return this;
		}

		public Builder attachment(Attachment attachment) {
			this.attachments.add(attachment);
			return this;
		}

		public Builder internalIncident(boolean internalIncident) {
			this.internalIncident = internalIncident;
			return this;
		}

		public Builder popEmail(boolean popEmail) {
			this.popEmail = popEmail;
			return this;
		}

		/**
		 * Adds all the given types to the set, ignoring duplicates. A null set throws
		 * NullPointerException.
		 */
		public Builder exclusionTypes(Set<ExclusionType> exclusionTypes) {
			exclusionType.addAll(exclusionTypes);
			return this;
		}

		public Builder exclusionType(ExclusionType exclusionType) {
			this.exclusionType.add(exclusionType);
			return this;
		}

		public Builder tags(Map<String, String> tags) {
			this.tags.putAll(tags);
			return this;
		}

		public Builder tag(String tagKey, String tagValue) {
			this.tags.put(tagKey, tagValue);
			return this;
		}

		/**
		 * Each call makes a new request, but every request built this way shares the builder's
		 * attachments, exclusion set, tags and template data.
		 */
		public MessageRequest build() {
			return new MessageRequest(this);
		}

	}

	public boolean isBatchMessage() {
		return batchMessage;
	}

	public void setBatchMessage(boolean batchMessage) {
		this.batchMessage = batchMessage;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	@Override
	public String toString() {
		return "MessageRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject=" + subject +
				", staticBody=" + staticBody +
				", templateCode=" + templateCode +
				", templateData=" + templateData +
				", attachments=" + attachments +
				", internalIncident=" + internalIncident +
				", popEmail=" + popEmail +
				", exclusionTypes=" + exclusionTypes +
				", tags=" + tags +
				", batchMessage=" + batchMessage +
				", traceId='" + traceId + '\'' +
				'}';
	}

	/**
	 * The body is "" when no static body was set. A body of 1001 characters or more is cut to its
	 * first 999 before printing.
	 */
	public String toStringLite() {
		String body = staticBody.orElse("");

		if (body.length() >= 1001) {
			body = body.substring(0, 999);
		}

		return "MessageRequest{" +
				"type=" + type +
				", to=" + to +
				", cc=" + cc +
				", bcc=" + bcc +
				", subject=" + subject +
				", staticBody=" + body +
				", templateCode=" + templateCode +
				", templateData=" + templateData +
				", attachments=" + toString(attachments, Attachment::toStringLite) +
				", internalIncident=" + internalIncident +
				", popEmail=" + popEmail +
				", exclusionTypes=" + exclusionTypes +
				", tags=" + tags +
				", batchMessage=" + batchMessage +
				", traceId='" + traceId + '\'' +
				'}';
	}

	/**
	 * Joins each element's mapped string with commas and wraps the result in brackets. Elements a,
	 * b and c give "[a,b,c]", and an empty collection gives "[]". The index check leaves out the
	 * comma after the last element.
	 */
	private <T> String toString(Collection<T> collection, Function<T,String> function) {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (T element : collection) {
			if (i == collection.size() - 1) {
				sb.append(function.apply(element));
				break;
			}

			sb.append(function.apply(element)).append(",");
			i++;
		}

		return String.format("[%s]", sb);
	}

	private void addAllNullable(Collection<MessageAddress> originalElements, Collection<MessageAddress> newElements) {
		if (newElements != null) {
			originalElements.addAll(newElements);
		}
	}

	/**
	 * Optional is not serializable, so the optional values are written as plain, possibly null,
	 * strings.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The three values are written after the default fields and in this order, so readObject
		// must read them back in the same order.
		out.writeObject(subject.orElse(null));
		out.writeObject(staticBody.orElse(null));
		out.writeObject(templateCode.orElse(null));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		subject = Optional.ofNullable((String) in.readObject());
		staticBody = Optional.ofNullable((String) in.readObject());
		templateCode = Optional.ofNullable((String) in.readObject());
	}
}
