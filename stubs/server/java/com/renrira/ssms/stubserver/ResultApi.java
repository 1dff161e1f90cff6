/*
 * Stand-in for the school server's result and attendance endpoints, computed from the stored
 * records: assessment and term results from db.exam_marks (with db.assessments, db.exam_terms and
 * the percentage scale db.grades), class tests with the student's marks and rank from
 * db.class_tests, and lectures attended per subject and per date from db.lecture_attendance.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ResultApi {

    static void register(StubServer s) {
        s.route("api/examResult", r -> {
            long student = studentPk(r);
            JsonArray results = new JsonArray();
            for (JsonElement t : s.table("exam_terms")) {
                JsonObject term = t.getAsJsonObject();
                List<JsonObject> termMarks = new ArrayList<>();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject assessment : assessments(s, term.get("pk").getAsLong())) {
                    List<JsonObject> marks = marks(s, student, assessment.get("pk").getAsLong());
                    if (marks.isEmpty()) continue;
                    termMarks.addAll(marks);
                    rows.add(summary(s, assessment, marks, true));
                }
                // The term's grade waits for its result to be declared.
                JsonObject termResult = summary(s, term, termMarks, term.get("declared").getAsBoolean());
                for (JsonObject row : rows) {
                    row.add("term", termResult);
                    results.add(row);
                }
            }
            return results;
        });
        s.route("api/assessmentResult", r -> {
            long student = studentPk(r);
            JsonObject assessment = byPk(s, "assessments", r.param("assessment_pk"));
            return subjectWise(s, assessment, marks(s, student, assessment.get("pk").getAsLong()), true);
        });
        s.route("api/termResult", r -> {
            long student = studentPk(r);
            JsonObject term = byPk(s, "exam_terms", r.param("term_pk"));
            List<JsonObject> marks = new ArrayList<>();
            for (JsonObject assessment : assessments(s, term.get("pk").getAsLong()))
                marks.addAll(marks(s, student, assessment.get("pk").getAsLong()));
            return subjectWise(s, term, marks, term.get("declared").getAsBoolean());
        });
        s.route("api/classTests", r -> {
            long student = studentPk(r);
            List<JsonObject> tests = new ArrayList<>();
            for (JsonElement e : s.table("class_tests")) {
                JsonObject test = e.getAsJsonObject();
                JsonObject result = null;
                for (JsonElement res : test.getAsJsonArray("results"))
                    if (res.getAsJsonObject().get("student_pk").getAsLong() == student) result = res.getAsJsonObject();
                if (result == null) continue;
                JsonObject row = new JsonObject();
                row.add("testPk", test.get("pk"));
                row.add("testName", test.get("name"));
                row.add("subjectName", test.get("subject"));
                row.add("staffName", test.get("staff"));
                row.add("testDate", test.get("date"));
                row.add("testStatus", test.get("status"));
                row.add("status", result.get("status"));
                if ("Result Declared".equals(test.get("status").getAsString()) && "Present".equals(string(result, "status"))) {
                    double marks = result.get("marks").getAsDouble();
                    double max = test.get("max_marks").getAsDouble();
                    int rank = 1;
                    for (JsonElement other : test.getAsJsonArray("results"))
                        if ("Present".equals(string(other.getAsJsonObject(), "status")) && other.getAsJsonObject().get("marks").getAsDouble() > marks)
                            rank++;
                    row.addProperty("markObtained", num(marks));
                    row.addProperty("maxMarks", num(max));
                    row.addProperty("percentage", num(marks * 100 / max));
                    row.addProperty("rank", String.valueOf(rank));
                }
                tests.add(row);
            }
            // Recent first.
            tests.sort(Comparator.comparing((JsonObject t) -> t.get("testDate").getAsString()).reversed());
            JsonArray answer = new JsonArray();
            tests.forEach(answer::add);
            return answer;
        });
        s.route("api/attendanceSummary", r -> lectures(s, studentPk(r), null));
        s.route("api/subjectAttendance", r -> lectures(s, studentPk(r), Long.valueOf(r.param("subject_pk"))));
    }

    private static long studentPk(StubServer.Request r) throws StubServer.ApiException {
        JsonObject user = r.requireUser();
        if (!user.has("student_pk")) throw new StubServer.ApiException(403, "Only for students");
        return user.get("student_pk").getAsLong();
    }

    static JsonObject byPk(StubServer s, String table, String pk) throws StubServer.ApiException {
        for (JsonElement e : s.table(table))
            if (e.getAsJsonObject().get("pk").getAsString().equals(pk)) return e.getAsJsonObject();
        throw new StubServer.ApiException(404, "Not found");
    }

    private static List<JsonObject> assessments(StubServer s, long termPk) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("assessments"))
            if (e.getAsJsonObject().get("term_pk").getAsLong() == termPk) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> marks(StubServer s, long student, long assessmentPk) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("exam_marks")) {
            JsonObject mark = e.getAsJsonObject();
            if (mark.get("student_pk").getAsLong() == student && mark.get("assessment_pk").getAsLong() == assessmentPk)
                list.add(mark);
        }
        return list;
    }

    /** {pk, name, marks, max_marks, per, grade} of the given marks, under the owner's pk and name. */
    private static JsonObject summary(StubServer s, JsonObject owner, List<JsonObject> marks, boolean graded) {
        double obtained = 0, max = 0;
        for (JsonObject mark : marks) {
            obtained += mark.get("marks").getAsDouble();
            max += mark.get("max_marks").getAsDouble();
        }
        double per = max == 0 ? 0 : obtained * 100 / max;
        JsonObject summary = new JsonObject();
        summary.add("pk", owner.get("pk"));
        summary.add("name", owner.get("name"));
        summary.addProperty("marks", num(obtained));
        summary.addProperty("max_marks", num(max));
        summary.addProperty("per", num(per));
        if (graded) {
            for (JsonElement g : s.table("grades"))
                if (per >= g.getAsJsonObject().get("min").getAsDouble()) {
                    summary.add("grade", g.getAsJsonObject().get("grade"));
                    break;
                }
        }
        return summary;
    }

    /** {name, subjects: one summary per subject} of an assessment's or a term's marks. */
    private static JsonObject subjectWise(StubServer s, JsonObject owner, List<JsonObject> marks, boolean graded) {
        Map<String, List<JsonObject>> bySubject = new LinkedHashMap<>();
        for (JsonObject mark : marks)
            bySubject.computeIfAbsent(mark.get("subject").getAsString(), k -> new ArrayList<>()).add(mark);
        JsonArray subjects = new JsonArray();
        int pk = 0;
        for (Map.Entry<String, List<JsonObject>> subject : bySubject.entrySet()) {
            JsonObject named = new JsonObject();
            named.addProperty("pk", ++pk);
            named.addProperty("name", subject.getKey());
            subjects.add(summary(s, named, subject.getValue(), graded));
        }
        JsonObject answer = new JsonObject();
        answer.add("name", owner.get("name"));
        answer.add("subjects", subjects);
        return answer;
    }

    /** Lectures attended and delivered per subject, or per date for the given subject. */
    private static JsonArray lectures(StubServer s, long student, Long subjectPk) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : s.table("lecture_attendance")) {
            JsonObject lecture = e.getAsJsonObject();
            if (lecture.get("student_pk").getAsLong() != student) continue;
            if (subjectPk != null && lecture.get("subject_pk").getAsLong() != subjectPk) continue;
            String key = subjectPk == null ? lecture.get("subject_pk").getAsString() : lecture.get("date").getAsString();
            JsonObject group = groups.computeIfAbsent(key, k -> {
                JsonObject g = new JsonObject();
                g.add("subject_pk", lecture.get("subject_pk"));
                g.add("subject_name", lecture.get("subject"));
                if (subjectPk != null) g.add("date", lecture.get("date"));
                g.addProperty("lecture_attended", 0);
                g.addProperty("lecture_delivered", 0);
                return g;
            });
            group.addProperty("lecture_delivered", group.get("lecture_delivered").getAsInt() + 1);
            if (lecture.get("present").getAsBoolean())
                group.addProperty("lecture_attended", group.get("lecture_attended").getAsInt() + 1);
        }
        JsonArray answer = new JsonArray();
        groups.values().forEach(answer::add);
        return answer;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A figure with at most two decimals and no trailing zeros: 45, 83.33. */
    static String num(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
