/* Backend replacement (see Backend): exams - each user's course exams, papers built from a question bank, answers, scores. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * exams.json holds each course's question bank, each user's exams (one per course, with its ExamState:
 * "2" ready, "3" failed so a retake is due, "4" passed; "2" is answered as "1" while the course is not
 * learnt) and every paper built so far with the answers kept for it. A paper is scored on submission
 * from those answers against the bank; PassScore decides passed.
 */
public class Exams {

	static void register() {
		Backend.route("Examination/UserExamList", Exams::userExams);
		Backend.route("Examination/BuildExam", Exams::build);
		Backend.route("Examination/SubmitQuestion", Exams::answer);
		Backend.route("Examination/SubmitExamination", Exams::submit);
		Backend.route("Examination/GetScoreView", Exams::score);
		Backend.route("Users/MyExamination", Exams::history);
	}

	static JsonObject root() {
		return Backend.data("exams.json").getAsJsonObject();
	}

	/** The user's exams: {CourseId, ExamState, ExaminationId}. */
	public static JsonArray exams(String userId) {
		JsonObject all = root().getAsJsonObject("exams");
		if (!all.has(userId)) {
			all.add(userId, new JsonArray());
		}
		return all.getAsJsonArray(userId);
	}

	public static JsonObject exam(String userId, String courseId) {
		for (JsonElement e : exams(userId)) {
			if (e.getAsJsonObject().get("CourseId").getAsString().equals(courseId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Every paper: {ExaminationId, UserId, CourseId, CreatedDateTime, Answers{QuestionId: {MyAnswer, IsCorrect}}, Submitted, Score, IsPass}. */
	public static JsonArray papers() {
		return root().getAsJsonArray("papers");
	}

	public static JsonObject paper(String examinationId) {
		for (JsonElement e : papers()) {
			if (e.getAsJsonObject().get("ExaminationId").getAsString().equals(examinationId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonArray bank(String courseId) {
		JsonObject banks = root().getAsJsonObject("banks");
		return banks.has(courseId) ? banks.getAsJsonArray(courseId) : null;
	}

	static JsonObject question(String courseId, String questionId) {
		for (JsonElement e : bank(courseId)) {
			if (e.getAsJsonObject().get("QuestionId").getAsString().equals(questionId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The state the user sees: a ready exam is still "1" (learning) until the course is learnt. */
	static String state(String userId, JsonObject exam) {
		String state = exam.get("ExamState").getAsString();
		if (state.equals("2") && !Courses.isLearnt(userId, exam.get("CourseId").getAsString())) {
			return "1";
		}
		return state;
	}

	static Object userExams(Backend.Req req) {
		if (Accounts.user(req.user()) == null) {
			return Backend.fail("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : exams(req.user())) {
			JsonObject exam = e.getAsJsonObject();
			JsonObject course = Courses.course(exam.get("CourseId").getAsString());
			list.add(Backend.obj("CourseId", exam.get("CourseId"), "CourseName", course.get("Name"), "Img",
					course.get("Img"), "ExaminationId", exam.get("ExaminationId"), "ExamState", state(req.user(), exam)));
		}
		return Backend.ok(list);
	}

	/** A new paper of the course's whole question bank, for a learnt course whose exam is not yet passed. */
	static Object build(Backend.Req req) {
		String courseId = req.get("CourseId");
		JsonArray bank = bank(courseId);
		if (bank == null || Courses.course(courseId) == null || Accounts.user(req.user()) == null) {
			return Backend.fail("该课程没有考试");
		}
		if (!Courses.isLearnt(req.user(), courseId)) {
			return Backend.fail("请先完成课程学习");
		}
		JsonObject exam = exam(req.user(), courseId);
		if (exam == null) {
			exam = Backend.obj("CourseId", courseId, "ExamState", "2", "ExaminationId", "");
			exams(req.user()).add(exam);
		}
		if (exam.get("ExamState").getAsString().equals("4")) {
			return Backend.fail("您已通过该课程考试");
		}
		String id = "E" + (papers().size() + 1);
		papers().add(Backend.obj("ExaminationId", id, "UserId", req.user(), "CourseId", courseId, "CreatedDateTime",
				Backend.now("yyyy-MM-dd HH:mm:ss"), "Answers", new JsonObject(), "Submitted", false, "Score",
				JsonNull.INSTANCE, "IsPass", false));
		exam.addProperty("ExaminationId", id);
		JsonArray questions = new JsonArray();
		int no = 1;
		for (JsonElement e : bank) {
			JsonObject q = e.getAsJsonObject();
			String qid = q.get("QuestionId").getAsString();
			JsonArray options = new JsonArray();
			JsonArray texts = q.has("Options") ? q.getAsJsonArray("Options") : new JsonArray();
			for (int i = 0; i < texts.size(); i++) {
				String text = texts.get(i).getAsString();
				options.add(Backend.obj("QuestionAnswerId", qid + "-" + (i + 1), "QuestionId", qid, "No",
						String.valueOf(i + 1), "Content", text, "IsCorrect",
						text.equals(q.get("CorrectAnswer").getAsString()) ? "1" : "0"));
			}
			questions.add(Backend.obj("ExaminationId", id, "QuestionId", qid, "No", String.valueOf(no++), "Type",
					q.get("Type"), "Content", q.get("Content"), "CorrectAnswer", q.get("CorrectAnswer"),
					"QuestionAnswerList", options));
		}
		return Backend.ok(questions);
	}

	/** Keeps the answer to one question of an open paper, judged against the bank. */
	static Object answer(Backend.Req req) {
		JsonObject paper = paper(req.get("ExaminationId"));
		if (paper == null || !paper.get("UserId").getAsString().equals(req.user())) {
			return Backend.fail("试卷不存在");
		}
		JsonObject q = question(paper.get("CourseId").getAsString(), req.get("QuestionId"));
		if (q == null || paper.get("Submitted").getAsBoolean()) {
			return Backend.fail("答题无效");
		}
		String mine = req.get("MyAnswer");
		paper.getAsJsonObject("Answers").add(req.get("QuestionId"), Backend.obj("MyAnswer", mine, "IsCorrect",
				mine.equals(q.get("CorrectAnswer").getAsString()) ? "1" : "0"));
		return Backend.ok("答题成功", null);
	}

	/** Scores the paper from the answers kept (unanswered questions count as wrong) and moves the exam's state. */
	static Object submit(Backend.Req req) {
		JsonObject paper = paper(req.get("ExaminationId"));
		if (paper == null || !paper.get("UserId").getAsString().equals(req.user())) {
			return Backend.fail("试卷不存在");
		}
		if (paper.get("Submitted").getAsBoolean()) {
			return Backend.fail("试卷已提交");
		}
		String courseId = paper.get("CourseId").getAsString();
		int total = bank(courseId).size();
		int right = 0;
		for (java.util.Map.Entry<String, JsonElement> a : paper.getAsJsonObject("Answers").entrySet()) {
			if (a.getValue().getAsJsonObject().get("IsCorrect").getAsString().equals("1")) {
				right++;
			}
		}
		int score = Math.round(right * 100f / total);
		boolean pass = score >= root().get("PassScore").getAsInt();
		paper.addProperty("Submitted", true);
		paper.addProperty("Score", score);
		paper.addProperty("IsPass", pass);
		JsonObject exam = exam(req.user(), courseId);
		exam.addProperty("ExamState", pass ? "4" : "3");
		exam.addProperty("ExaminationId", paper.get("ExaminationId").getAsString());
		return Backend.ok("交卷成功", null);
	}

	static Object score(Backend.Req req) {
		JsonObject paper = paper(req.get("ExaminationId"));
		if (paper == null) {
			return Backend.fail("试卷不存在");
		}
		if (!paper.get("Submitted").getAsBoolean()) {
			return Backend.fail("试卷尚未提交");
		}
		JsonObject user = Accounts.user(paper.get("UserId").getAsString());
		String courseId = paper.get("CourseId").getAsString();
		return Backend.ok(Backend.obj("UserName", user.get("Name"), "CourseName", Courses.course(courseId).get("Name"),
				"Score", paper.get("Score").getAsString(), "TotalQuestions", String.valueOf(bank(courseId).size()),
				"IsPass", String.valueOf(paper.get("IsPass").getAsBoolean())));
	}

	/** The user's papers, newest first; an unsubmitted one has no score yet. */
	static Object history(Backend.Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : papers()) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("UserId").getAsString().equals(req.user())) {
				rows.add(0, Backend.obj("ExaminationId", p.get("ExaminationId"), "Title",
						Courses.course(p.get("CourseId").getAsString()).get("Name").getAsString() + " 考试",
						"CreatedDateTime", p.get("CreatedDateTime"), "Score", p.get("Score")));
			}
		}
		return Backend.ok(Backend.withEmptyList(Backend.page(rows, req)));
	}
}
