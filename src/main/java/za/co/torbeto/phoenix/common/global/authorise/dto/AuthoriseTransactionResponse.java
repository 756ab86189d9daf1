/*
 * Response to an authorise request, holding one task response per handled transaction alongside
 * the standard error code and message. Constructors cover every mix of outcome and task list, and
 * toString joins the list text with the parent's text.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.dto.TaskResponse;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class AuthoriseTransactionResponse extends StandardResponse {
	private List<TaskResponse> taskResponses;

	/**
	 * Calls the parent's no-argument constructor implicitly, so the outcome fields are whatever
	 * that constructor sets.
	 */
	public AuthoriseTransactionResponse(List<TaskResponse> taskResponses){
		this.taskResponses = taskResponses;
	}

	/**
	 * Used when both an outcome and the per-transaction results must be returned together.
	 */
	public AuthoriseTransactionResponse(ErrorCode errorCode, String errorMessage, List<TaskResponse> taskResponses) {
		super(errorCode, errorMessage);
		this.taskResponses = taskResponses;
	}

	/**
	 * Leaves taskResponses null until setTaskResponses is called.
	 */
	public AuthoriseTransactionResponse(){

	}

	/**
	 * Outcome-only form, for example a failure before any transaction was processed, leaving
	 * taskResponses null.
	 */
	public AuthoriseTransactionResponse(ErrorCode errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}

	public List<TaskResponse> getTaskResponses() {
		return taskResponses;
	}

	public void setTaskResponses(List<TaskResponse> taskResponses) {
		this.taskResponses = taskResponses;
	}

	@Override
	public String toString() {
		return "AuthoriseTransactionResponse{" +
				"taskResponses=" + CollectionsUtil.toString(taskResponses) +
				"} " + super.toString();
	}
}
