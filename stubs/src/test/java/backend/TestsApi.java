// Stands in for the backend's test services of the chapter tests and Testomania: a test's
// questions (the Test and Question rows of the course content files, content*.json, and the
// server's question bank tests-questions.json), the count of free tests a user has taken
// (tests-access.json), and Testomania: a test generated from the questions of the chosen chapters,
// the answers sent back one by one, and the result computed from them (testomania.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * Serves a test's questions, counts a user's test openings and runs Testomania tests, reading and
 * writing the course content files, tests-questions.json, tests-access.json and testomania.json
 * through the server on each call. Every question lookup goes through ownedContent, so only
 * products in the user's Products list are searched, and asSent turns a Question row into the sent
 * shape, numbered by its position among the questions found. A Testomania test must first be made
 * by generate, which keeps up to five distinct questions from the chosen chapters' test papers,
 * sorted by code, and stores them under an id of STP plus 1001 plus the number of tests already
 * stored. Its questions, answers and result are then reached by that id. Each answer replaces an
 * earlier one to the same question. result scores the stored answers against each question's
 * AnswerText and records Passed. level counts those passed tests, so a pass raises the level the
 * user's next test of that subject gets, up to 5.
 */
final class TestsApi {

    /** Questions in a generated Testomania test, seconds allowed for each, and its levels. */
    private static final int TESTOMANIA_QUESTIONS = 5;
    private static final int SECONDS_PER_QUESTION = 60;
    private static final int MAX_LEVEL = 5;
    /** The share of the marks that clears a Testomania level. */
    private static final float PASS_SHARE = 0.6f;

    private final BackendServer s;

    private TestsApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        TestsApi api = new TestsApi(server);
        server.route("GET", "api/tests/questions/([^/]+)", api::testQuestions);
        server.route("POST", "api/video/accesscount/([^/]+)/([^/]+)/([^/]+)", api::accessCount);
        server.route("GET", "api/testomania/chapters", api::generate);
        server.route("GET", "api/testomania/questions/([^/]+)", api::testomaniaQuestions);
        server.route("POST", "api/testomania/answer", api::answer);
        server.route("GET", "api/testomania/result/([^/]+)", api::result);
    }

    // ---- the course's tests ----

    /** The questions of a test of a product the user owns, as the test question service sends them. */
    private JsonObject testQuestions(Call call) {
        JsonObject user = s.user(call);
        JsonObject test = null;
        for (JsonObject content : ownedContent(user)) {
            JsonObject found = BackendServer.find(rows(content, "Test"), "TestCode", call.param(1));
            test = found != null ? found : test;
        }
        if (test == null) {
            throw new Fail(404, "No such test: " + call.param(1));
        }
        JsonArray questions = new JsonArray();
        for (String code : test.get("PaperQuestionCode").getAsString().split(",")) {
            JsonObject question = question(user, code.trim());
            if (question != null) {
                questions.add(asSent(question, questions.size() + 1));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("qadd", questions);
        answer.add("qupd", new JsonArray());
        return answer;
    }

    /** Records that the user opened a test of the product; answers with the user's count so far. */
    private JsonObject accessCount(Call call) {
        JsonObject user = s.user(call);
        if (!user.get("UserCode").getAsString().equalsIgnoreCase(call.param(1))) {
            throw new Fail(403, "Not your account");
        }
        JsonArray accesses = s.read("tests-access").getAsJsonArray();
        JsonObject access = new JsonObject();
        access.addProperty("UserCode", call.param(1));
        access.addProperty("ProductCode", call.param(2));
        access.addProperty("OfflineSync", call.param(3));
        access.addProperty("AccessedOn", BackendServer.now());
        accesses.add(access);
        s.write("tests-access", accesses);
        int count = 0;
        for (JsonElement row : accesses) {
            JsonObject r = row.getAsJsonObject();
            if (r.get("UserCode").getAsString().equals(call.param(1)) && r.get("ProductCode").getAsString().equals(call.param(2))) {
                count++;
            }
        }
        return BackendServer.success(String.valueOf(count));
    }

    // ---- Testomania ----

    /**
     * Generates a test from the questions of the chosen chapters of the user's products: the first
     * questions by code, up to TESTOMANIA_QUESTIONS, at the user's level in the subject.
     */
    private JsonObject generate(Call call) {
        JsonObject user = s.user(call);
        String userCode = user.get("UserCode").getAsString();
        if (!userCode.equalsIgnoreCase(call.query.getOrDefault("user", ""))) {
            throw new Fail(403, "Not your account");
        }
        String subject = call.query.getOrDefault("subject", "");
        List<String> chapters = Arrays.asList(call.query.getOrDefault("chapters", "").split(","));
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject content : ownedContent(user)) {
            for (JsonElement row : rows(content, "ContentStructure")) {
                JsonObject item = row.getAsJsonObject();
                if (!chapters.contains(item.get("ChapterCode").getAsString()) || !item.has("TestCode")
                        || item.get("TestCode").getAsString().isEmpty()) {
                    continue;
                }
                JsonObject test = BackendServer.find(rows(content, "Test"), "TestCode", item.get("TestCode").getAsString());
                for (String code : test == null ? new String[0] : test.get("PaperQuestionCode").getAsString().split(",")) {
                    JsonObject question = question(user, code.trim());
                    if (question != null && BackendServer.find(asArray(picked), "QuestionCode", code.trim()) == null) {
                        picked.add(question);
                    }
                }
            }
        }
        if (picked.isEmpty()) {
            throw new Fail(400, "No questions are available for the chosen chapters");
        }
        picked.sort((a, b) -> a.get("QuestionCode").getAsString().compareTo(b.get("QuestionCode").getAsString()));
        picked = picked.subList(0, Math.min(TESTOMANIA_QUESTIONS, picked.size()));

        JsonArray tests = s.read("testomania").getAsJsonArray();
        String propertyId = "STP" + (1001 + tests.size());
        float totalMarks = 0;
        JsonArray questions = new JsonArray();
        for (JsonObject question : picked) {
            JsonObject detail = new JsonObject();
            detail.addProperty("TestomaniaQuestionDetailsId", propertyId + "-Q" + (questions.size() + 1));
            detail.addProperty("QuestionCode", question.get("QuestionCode").getAsString());
            questions.add(detail);
            totalMarks += Float.parseFloat(question.get("RightAns").getAsString());
        }
        JsonObject test = new JsonObject();
        test.addProperty("StudentTestomaniaPropertyId", propertyId);
        test.addProperty("TestomaniaId", "TM-" + userCode + "-" + subject);
        test.addProperty("UserCode", userCode);
        test.addProperty("SubjectCode", subject);
        test.addProperty("Chapters", String.join(",", chapters));
        test.addProperty("Level", level(tests, userCode, subject));
        test.addProperty("TestTotalTime", picked.size() * SECONDS_PER_QUESTION);
        test.addProperty("TotalMarks", String.valueOf(totalMarks));
        test.addProperty("Created", BackendServer.now());
        test.add("Questions", questions);
        test.add("Answers", new JsonArray());
        tests.add(test);
        s.write("testomania", tests);

        JsonObject status = new JsonObject();
        status.addProperty("TestomaniaId", test.get("TestomaniaId").getAsString());
        status.addProperty("MaxLevel", MAX_LEVEL);
        status.addProperty("StudentCurrentLevel", test.get("Level").getAsInt());
        JsonObject property = new JsonObject();
        property.addProperty("StudentTestomaniaPropertyId", propertyId);
        property.addProperty("TestTotalTime", test.get("TestTotalTime").getAsInt());
        property.addProperty("TotalMarks", test.get("TotalMarks").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("StudentTestomaniaStatus", status);
        answer.add("STP", property);
        return answer;
    }

    /** The user's level in the subject: one more than the tests of it passed, up to the last level. */
    private static int level(JsonArray tests, String userCode, String subject) {
        int passed = 0;
        for (JsonElement row : tests) {
            JsonObject test = row.getAsJsonObject();
            if (test.get("UserCode").getAsString().equals(userCode) && test.get("SubjectCode").getAsString().equals(subject)
                    && test.has("Passed") && test.get("Passed").getAsBoolean()) {
                passed++;
            }
        }
        return Math.min(MAX_LEVEL, passed + 1);
    }

    private JsonObject testomaniaQuestions(Call call) {
        JsonObject user = s.user(call);
        JsonObject test = ownTest(user, call.param(1));
        JsonArray questions = new JsonArray();
        for (JsonElement row : test.getAsJsonArray("Questions")) {
            JsonObject detail = row.getAsJsonObject();
            JsonObject sent = asSent(question(user, detail.get("QuestionCode").getAsString()), questions.size() + 1);
            sent.addProperty("TestomaniaQuestionDetailsId", detail.get("TestomaniaQuestionDetailsId").getAsString());
            sent.addProperty("StudentTestomaniaPropertyId", test.get("StudentTestomaniaPropertyId").getAsString());
            sent.addProperty("QuestionTagId", test.get("SubjectCode").getAsString());
            questions.add(sent);
        }
        JsonObject answer = new JsonObject();
        answer.add("qadd", questions);
        return answer;
    }

    /** Stores one answer of a generated test; a second answer to the same question replaces the first. */
    private JsonObject answer(Call call) {
        JsonObject user = s.user(call);
        JsonObject sent = call.json();
        JsonArray tests = s.read("testomania").getAsJsonArray();
        JsonObject test = BackendServer.find(tests, "StudentTestomaniaPropertyId", sent.get("StudentTestomaniaPropertyId").getAsString());
        if (test == null || !test.get("UserCode").getAsString().equals(user.get("UserCode").getAsString())) {
            throw new Fail(404, "No such test");
        }
        String detailId = sent.get("TestomaniaQuestionDetailsId").getAsString();
        if (BackendServer.find(test.getAsJsonArray("Questions"), "TestomaniaQuestionDetailsId", detailId) == null) {
            throw new Fail(400, "The question is not in this test");
        }
        JsonArray answers = new JsonArray();
        for (JsonElement row : test.getAsJsonArray("Answers")) {
            if (!row.getAsJsonObject().get("TestomaniaQuestionDetailsId").getAsString().equals(detailId)) {
                answers.add(row);
            }
        }
        answers.add(sent);
        test.add("Answers", answers);
        s.write("testomania", tests);
        return BackendServer.success("Answer saved");
    }

    /**
     * The result computed from the stored answers: a question without an answer is skipped and
     * earns its skip marks, an answer equal to the key earns the right marks, any other the wrong
     * marks; the level is cleared at PASS_SHARE of the test's marks.
     */
    private JsonObject result(Call call) {
        JsonObject user = s.user(call);
        JsonArray tests = s.read("testomania").getAsJsonArray();
        JsonObject test = ownTest(user, call.param(1));
        test = BackendServer.find(tests, "StudentTestomaniaPropertyId", test.get("StudentTestomaniaPropertyId").getAsString());
        int right = 0, wrong = 0, skipped = 0;
        long time = 0;
        float marks = 0;
        for (JsonElement row : test.getAsJsonArray("Questions")) {
            JsonObject detail = row.getAsJsonObject();
            JsonObject question = question(user, detail.get("QuestionCode").getAsString());
            JsonObject given = BackendServer.find(test.getAsJsonArray("Answers"), "TestomaniaQuestionDetailsId",
                    detail.get("TestomaniaQuestionDetailsId").getAsString());
            String chosen = given == null || !given.has("StudentAnswer") ? "" : given.get("StudentAnswer").getAsString().trim();
            time += given == null || !given.has("TimeSpent") ? 0 : given.get("TimeSpent").getAsLong();
            if (chosen.isEmpty()) {
                skipped++;
                marks += marks(question, "SkipMarks");
            } else if (chosen.equalsIgnoreCase(question.get("AnswerText").getAsString().trim())) {
                right++;
                marks += marks(question, "RightAns");
            } else {
                wrong++;
                marks += marks(question, "WrongAns");
            }
        }
        boolean passed = marks >= PASS_SHARE * Float.parseFloat(test.get("TotalMarks").getAsString());
        test.addProperty("Passed", passed);
        s.write("testomania", tests);

        JsonObject score = new JsonObject();
        score.addProperty("TotalQuestion", String.valueOf(test.getAsJsonArray("Questions").size()));
        score.addProperty("IsLevelCompleted", String.valueOf(passed));
        score.addProperty("MarkObtained", String.valueOf(marks));
        score.addProperty("SkipQuestionCount", String.valueOf(skipped));
        score.addProperty("RightAnswerCount", String.valueOf(right));
        score.addProperty("WrongAnswerCount", String.valueOf(wrong));
        score.addProperty("TotalTimeConsume", String.valueOf(time));
        JsonObject answer = new JsonObject();
        answer.add("StudentMarks", score);
        return answer;
    }

    private JsonObject ownTest(JsonObject user, String propertyId) {
        JsonObject test = s.find("testomania", "StudentTestomaniaPropertyId", propertyId);
        if (test == null || !test.get("UserCode").getAsString().equals(user.get("UserCode").getAsString())) {
            throw new Fail(404, "No such test: " + propertyId);
        }
        return test;
    }

    // ---- the course content and question bank ----

    /** The course content rows of the products the user owns. */
    private List<JsonObject> ownedContent(JsonObject user) {
        List<JsonObject> owned = new ArrayList<>();
        for (String name : CourseDb.contentFiles(s)) {
            for (JsonElement product : s.read(name).getAsJsonArray()) {
                if (BackendServer.find(user.getAsJsonArray("Products"), "ProductCode",
                        product.getAsJsonObject().get("ProductCode").getAsString()) != null) {
                    owned.add(product.getAsJsonObject());
                }
            }
        }
        for (JsonElement product : s.read("tests-questions").getAsJsonArray()) {
            if (BackendServer.find(user.getAsJsonArray("Products"), "ProductCode",
                    product.getAsJsonObject().get("ProductCode").getAsString()) != null) {
                owned.add(product.getAsJsonObject());
            }
        }
        return owned;
    }

    private JsonObject question(JsonObject user, String code) {
        for (JsonObject content : ownedContent(user)) {
            JsonObject question = BackendServer.find(rows(content, "Question"), "QuestionCode", code);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    private static JsonArray rows(JsonObject content, String table) {
        JsonObject tables = content.getAsJsonObject("tables");
        return tables != null && tables.has(table) ? tables.getAsJsonArray(table) : new JsonArray();
    }

    private static JsonArray asArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static float marks(JsonObject question, String column) {
        return question.has(column) && !question.get(column).getAsString().isEmpty() ? Float.parseFloat(question.get(column).getAsString()) : 0;
    }

    /** A Question row as the services send it. */
    private static JsonObject asSent(JsonObject question, int number) {
        JsonObject sent = new JsonObject();
        sent.addProperty("QuestionCode", question.get("QuestionCode").getAsString());
        sent.addProperty("QuestionID", number);
        sent.addProperty("QuestionId", number);
        sent.addProperty("QuestionTypeCode", question.get("QuestionType").getAsString());
        sent.addProperty("QuestionText", question.get("QuestionText").getAsString());
        JsonArray options = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            if (question.has("Option" + i)) {
                JsonObject option = new JsonObject();
                option.addProperty("Id", String.valueOf(i));
                option.addProperty("Value", question.get("Option" + i).getAsString());
                options.add(option);
            }
        }
        JsonObject optionItems = new JsonObject();
        optionItems.add("OptionItems", options);
        sent.add("Options", optionItems);
        sent.addProperty("CorrectMark", question.get("RightAns").getAsString());
        sent.addProperty("IncorrectMark", question.get("WrongAns").getAsString());
        sent.addProperty("SkipMark", question.get("SkipMarks").getAsString());
        sent.addProperty("Answer", question.get("AnswerText").getAsString());
        sent.addProperty("Explanation", question.has("Explanation") ? question.get("Explanation").getAsString() : "");
        sent.addProperty("IsAVSolution", "false");
        sent.addProperty("IsTextSolution", "false");
        sent.addProperty("ParagraphText", question.has("ParagraphText") ? question.get("ParagraphText").getAsString() : "");
        sent.addProperty("Direction", question.has("Instructions") ? question.get("Instructions").getAsString() : "");
        sent.addProperty("ColumnA", question.has("MatchA") ? question.get("MatchA").getAsString() : "");
        sent.addProperty("ColumnB", question.has("MatchB") ? question.get("MatchB").getAsString() : "");
        return sent;
    }
}
