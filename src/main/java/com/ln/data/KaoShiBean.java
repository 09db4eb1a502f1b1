/*
 * Holds one exam question: its text, correct answer, exam and question ids, number, type, and its
 * answer options as QuestionAnswerBean objects. It can be filled through the full constructor, or
 * created empty and filled through setters. toString prints the options by calling the list's own
 * toString, so each QuestionAnswerBean's toString appears nested in the output.
 */
package com.ln.data;

import java.util.List;

public class KaoShiBean {
	private String Content;
	private String CorrectAnswer;
	private String ExaminationId;
	private String No;
	private String QuestionId;
	private String Type;
	/**
	 * The constructor and setter store the list reference as given without copying it, so later
	 * changes to that list show through this bean.
	 */
	private List<QuestionAnswerBean> QuestionAnswerList;
	public KaoShiBean(String content, String correctAnswer,
			String examinationId, String no, String questionId, String type,
			List<QuestionAnswerBean> questionAnswerList) {
		super();
		Content = content;
		CorrectAnswer = correctAnswer;
		ExaminationId = examinationId;
		No = no;
		QuestionId = questionId;
		Type = type;
		QuestionAnswerList = questionAnswerList;
	}
	/**
	 * Leaves every field null, including the option list, until its setter is called.
	 */
	public KaoShiBean() {
		super();
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getCorrectAnswer() {
		return CorrectAnswer;
	}
	public void setCorrectAnswer(String correctAnswer) {
		CorrectAnswer = correctAnswer;
	}
	public String getExaminationId() {
		return ExaminationId;
	}
	public void setExaminationId(String examinationId) {
		ExaminationId = examinationId;
	}
	public String getNo() {
		return No;
	}
	public void setNo(String no) {
		No = no;
	}
	public String getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public List<QuestionAnswerBean> getQuestionAnswerList() {
		return QuestionAnswerList;
	}
	public void setQuestionAnswerList(List<QuestionAnswerBean> questionAnswerList) {
		QuestionAnswerList = questionAnswerList;
	}
	@Override
	public String toString() {
		return "KaoShiBean [Content=" + Content + ", CorrectAnswer="
				+ CorrectAnswer + ", ExaminationId=" + ExaminationId + ", No="
				+ No + ", QuestionId=" + QuestionId + ", Type=" + Type
				+ ", QuestionAnswerList=" + QuestionAnswerList + "]";
	}
	
}
