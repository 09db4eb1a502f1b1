/*
 * Holds one exam entry as five strings, each with a plain getter and setter. TestFragment builds
 * one per element of the loaded JSON array, and its grid adapter reads them back to draw each cell
 * and choose where its label leads.
 */
package com.ln.data;

public class TestBean {
	private String ExaminationId;//考试id
	private String CourseId;//课程id
	private String Img;//图片
	private String CourseName;//考试名称
	private String ExamState;//考试状态
	public String getCourseId() {
		return CourseId;
	}
	public void setCourseId(String courseId) {
		CourseId = courseId;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getExaminationId() {
		return ExaminationId;
	}
	public void setExaminationId(String examinationId) {
		ExaminationId = examinationId;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getExamState() {
		return ExamState;
	}
	public void setExamState(String examState) {
		ExamState = examState;
	}
}
