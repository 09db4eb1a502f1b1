/*
 * Holds one answer option of a question: its text, correctness flag, number, its own id and the
 * QuestionId it belongs to, which is the same key KaoShiBean carries. IsCorrect is kept as a
 * string, not a boolean.
 */
package com.ln.data;

public class QuestionAnswerBean {

	private String Content;
	private String IsCorrect;
	private String No;
	private String QuestionAnswerId;
	private String QuestionId;
	/**
	 * Selection state held on the bean itself. Neither constructor sets it, so every new option
	 * starts unselected and changes only through setIschosed. toString includes it, so a printed
	 * option shows whether it was picked.
	 */
	private boolean ischosed=false;
	public QuestionAnswerBean(String content, String isCorrect, String no,
			String questionAnswerId, String questionId) {
		super();
		Content = content;
		IsCorrect = isCorrect;
		No = no;
		QuestionAnswerId = questionAnswerId;
		QuestionId = questionId;
	}
	public QuestionAnswerBean() {
		super();
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getIsCorrect() {
		return IsCorrect;
	}
	public void setIsCorrect(String isCorrect) {
		IsCorrect = isCorrect;
	}
	public String getNo() {
		return No;
	}
	public void setNo(String no) {
		No = no;
	}
	public String getQuestionAnswerId() {
		return QuestionAnswerId;
	}
	public void setQuestionAnswerId(String questionAnswerId) {
		QuestionAnswerId = questionAnswerId;
	}
	public String getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}
	public boolean isIschosed() {
		return ischosed;
	}
	public void setIschosed(boolean ischosed) {
		this.ischosed = ischosed;
	}
	@Override
	public String toString() {
		return "QuestionAnswerBean [Content=" + Content + ", IsCorrect="
				+ IsCorrect + ", No=" + No + ", QuestionAnswerId="
				+ QuestionAnswerId + ", QuestionId=" + QuestionId
				+ ", ischosed=" + ischosed + "]";
	}
	
}
