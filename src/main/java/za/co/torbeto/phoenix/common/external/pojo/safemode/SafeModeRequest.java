/*
 * Request bundling a user id, a list of registration documents and a voice text, with a check that
 * the first two are present.
 */
package za.co.torbeto.phoenix.common.external.pojo.safemode;

import java.util.List;

import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class SafeModeRequest extends StandardRequest {

	private List<RegistrationDocuments> registrationDocuments;
	private Long userId;
	private String voiceText;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public List<RegistrationDocuments> getRegistrationDocuments() {
		return registrationDocuments;
	}

	public void setRegistrationDocuments(List<RegistrationDocuments> registrationDocuments) {
		this.registrationDocuments = registrationDocuments;
	}

	public String getVoiceText() {
		return voiceText;
	}

	public void setVoiceText(String voiceText) {
		this.voiceText = voiceText;
	}

	/**
	 * True only when userId is non-null and the document list is non-null and non-empty; voiceText
	 * plays no part, so a null or empty voice text still passes.
	 */
	public boolean isValid() {
		return this.userId == null ? false
				: this.registrationDocuments != null && !this.registrationDocuments.isEmpty();
	}

	@Override
	public String toString() {
		return "SafeModeRequest [userId=" + userId + ", registrationDocuments="
				+ CollectionsUtil.toString(registrationDocuments) + ", voiceText=" + voiceText + "]";
	}
}
