// Stands in for the backend's online test series services: the user's test products and the
// series by stream, sample-test assignment, the test tiles of a product, question papers (with the
// OMR paper PDF), attempts (start, save and submit; a submitted attempt is scored against the
// server's own key), the attempts of an assignment, results, report permissions and report pages,
// subjective paper and solution, and test events. The series is defined in onlinetests.json; the
// assignments, attempts and events it reads and writes are in onlinetests-*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

final class OnlineTestsApi {

    private final BackendServer s;

    private OnlineTestsApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        OnlineTestsApi api = new OnlineTestsApi(server);
        server.route("GET", "api/products/courses/([^/]+)", api::products);
        server.route("GET", "api/dynamictest/series/([^/]+)", api::series);
        server.route("POST", "api/dynamictest/sample/([^/]+)/([^/]+)", api::assignSample);
        server.route("GET", "api/dynamictest/tiles/([^/]+)/([^/]+)/([^/]+)", api::tiles);
        server.route("GET", "api/dynamictest/questions/([^/]+)", call -> api.questions(call, false));
        server.route("GET", "api/dynamictest/omrquestions/([^/]+)", call -> api.questions(call, true));
        server.route("GET", "files/onlinetests/([^/]+\\.pdf)", api::paper);
        server.route("POST", "api/dynamictest/submit", api::submit);
        server.route("POST", "api/dynamictest/submitomr", api::submit);
        server.route("GET", "api/dynamictest/attempted", api::attempted);
        server.route("GET", "api/dynamictest/results/([^/]+)/([^/]+)", api::results);
        server.route("GET", "api/dynamictest/info/([^/]+)/([^/]+)", api::info);
        server.route("POST", "api/dynamictest/report", api::report);
        server.route("GET", "reports/([^/]+)/([^/]+)/([^/]+)", api::reportPage);
        server.route("GET", "api/dynamictest/subjectivepaper/([^/]+)", call -> api.subjective(call, "SubjectivePaper", "SubjectiveTestHtml"));
        server.route("GET", "api/dynamictest/subjectivesolution/([^/]+)", call -> api.subjective(call, "SubjectiveSolution", "SubjectiveSolutionHtml"));
        server.route("POST", "api/dynamictest/eventstatus", api::event);
    }

    // ---- products and series ----

    private JsonObject products(Call call) {
        String userCode = self(call, call.param(1));
        JsonArray list = new JsonArray();
        for (JsonElement e : definitions().getAsJsonArray("purchases")) {
            JsonObject purchase = e.getAsJsonObject();
            if (purchase.get("UserCode").getAsString().equals(userCode)) {
                JsonObject product = product(purchase.get("ProductCode").getAsString());
                JsonObject row = new JsonObject();
                row.add("ProductCode", product.get("ProductCode"));
                row.add("ProductName", product.get("ProductName"));
                row.add("Type", product.get("Type"));
                row.add("ValidityEndDate", purchase.get("ValidityEndDate"));
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("ProductList", list);
        return answer;
    }

    private JsonObject series(Call call) {
        String userCode = self(call, call.param(1));
        JsonArray streams = new JsonArray();
        for (JsonElement e : definitions().getAsJsonArray("streams")) {
            JsonObject stream = e.getAsJsonObject();
            JsonObject std = new JsonObject();
            std.add("StreamCode", stream.get("StreamCode"));
            std.add("StreamName", stream.get("StreamName"));
            JsonArray products = new JsonArray();
            for (JsonElement code : stream.getAsJsonArray("Products")) {
                JsonObject product = product(code.getAsString());
                JsonObject row = new JsonObject();
                row.add("TestSeriesname", product.get("TestSeriesName"));
                row.add("StreamCode", stream.get("StreamCode"));
                for (String key : new String[]{"ProductCode", "ProductName", "ProductDescription", "AcademicYearCode", "SubjectName", "PlanPrice", "WebinarLink", "CourseCode"}) {
                    row.add(key, product.get(key));
                }
                row.addProperty("IsPurchased", purchased(userCode, code.getAsString()) ? 1 : 0);
                products.add(row);
            }
            JsonObject spd = new JsonObject();
            spd.add("STD", std);
            spd.add("TSPD", products);
            streams.add(spd);
        }
        JsonObject answer = new JsonObject();
        answer.add("SPD", streams);
        return answer;
    }

    /** Assigns the product's sample test to the user once; asking again keeps that assignment. */
    private JsonObject assignSample(Call call) {
        String userCode = self(call, call.param(1));
        JsonObject product = product(call.param(2));
        if (!product.has("SampleTest")) {
            throw new Fail(400, product.get("TestSeriesName").getAsString() + " has no sample test");
        }
        String testCode = product.get("SampleTest").getAsString();
        JsonArray assignments = s.read("onlinetests-assignments").getAsJsonArray();
        for (JsonElement e : assignments) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("UserCode").getAsString().equals(userCode) && a.get("TestCode").getAsString().equals(testCode)) {
                return BackendServer.success("The sample test is already assigned");
            }
        }
        int id = 9000;
        for (JsonElement e : assignments) {
            id = Math.max(id, e.getAsJsonObject().get("OnlineStudentAssignmentId").getAsInt());
        }
        JsonObject assignment = new JsonObject();
        assignment.addProperty("OnlineStudentAssignmentId", id + 1);
        assignment.addProperty("UserCode", userCode);
        assignment.addProperty("TestCode", testCode);
        assignment.addProperty("OnlineAssignTestId", id + 1 - 1000);
        assignment.addProperty("Updated", System.currentTimeMillis());
        assignments.add(assignment);
        s.write("onlinetests-assignments", assignments);
        return BackendServer.success("The sample test is assigned");
    }

    // ---- tests of a product ----

    /** The user's tests of the product; with ludt, only those assigned or attempted since then. */
    private JsonObject tiles(Call call) {
        String userCode = self(call, call.param(1));
        String productCode = call.param(2);
        long since = call.query.containsKey("ludt") ? Long.parseLong(call.query.get("ludt")) : -1;
        JsonArray list = new JsonArray();
        for (JsonElement e : s.read("onlinetests-assignments").getAsJsonArray()) {
            JsonObject assignment = e.getAsJsonObject();
            JsonObject test = test(assignment.get("TestCode").getAsString());
            if (assignment.get("UserCode").getAsString().equals(userCode)
                    && test.get("ProductCode").getAsString().equalsIgnoreCase(productCode)
                    && updated(assignment) > since) {
                list.add(tile(assignment, test));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("TestList", list);
        answer.addProperty("ludt", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    private JsonObject tile(JsonObject assignment, JsonObject test) {
        int id = assignment.get("OnlineStudentAssignmentId").getAsInt();
        JsonArray submitted = submittedAttempts(id);
        JsonObject tile = new JsonObject();
        tile.addProperty("OnlineStudentAssignmentId", id);
        tile.add("TestId", test.get("TestId"));
        tile.add("OnlineAssignTestId", assignment.get("OnlineAssignTestId"));
        tile.add("StudentUserCode", assignment.get("UserCode"));
        tile.add("TestActualDuration", test.get("DurationSeconds"));
        tile.addProperty("TestTotalMarks", (int) totalMarks(test));
        tile.addProperty("TotalQuestion", String.valueOf(test.getAsJsonArray("Questions").size()));
        tile.add("TestCode", test.get("TestCode"));
        tile.add("TestName", test.get("TestName"));
        tile.add("AssignTestDescription", test.get("Description"));
        tile.add("SubjectCode", test.get("SubjectCode"));
        tile.add("SubjectName", test.get("SubjectName"));
        tile.addProperty("ChapterCode", "");
        Date start = day(test.get("StartOffsetDays").getAsInt(), false);
        Date end = day(test.get("EndOffsetDays").getAsInt(), true);
        tile.addProperty("TestAssignStartDate", iso(start));
        tile.addProperty("StartDate", new SimpleDateFormat("dd-MM-yyyy").format(start));
        tile.addProperty("Starttime", new SimpleDateFormat("HH:mm").format(start));
        tile.addProperty("TestAssignEndDate", iso(end));
        tile.addProperty("EndDate", new SimpleDateFormat("dd-MM-yyyy").format(end));
        tile.addProperty("Endtime", new SimpleDateFormat("HH:mm").format(end));
        tile.addProperty("NoOfAttempt", String.valueOf(test.get("Attempts").getAsInt()));
        tile.add("TestPaperId", test.get("PaperId"));
        tile.add("TestCategoryId", test.get("Category"));
        tile.add("TestCategoryName", test.get("CategoryName"));
        tile.addProperty("PaperId", test.get("PaperId").getAsString());
        tile.add("ProductCode", test.get("ProductCode"));
        tile.addProperty("IsDemo", flag(test, "IsDemo"));
        tile.addProperty("IsShowFeedback", false);
        tile.addProperty("IsShowSolutionImmediate", false);
        tile.addProperty("AppliedTemplate", 1);
        tile.addProperty("IsShowSolutionAfterTest", true);
        tile.addProperty("IsTestResume", true);
        tile.addProperty("Active", 1);
        tile.addProperty("IsDeleted", 0);
        tile.addProperty("SolutionActive", 1);
        tile.addProperty("IsShowEOMR", flag(test, "ShowEOMR"));
        tile.addProperty("IsShowQuestionInSinglePage", flag(test, "SinglePage"));
        tile.addProperty("IsQuestionRandomization", false);
        tile.addProperty("LastAttemptNumber", submitted.size());
        if (submitted.size() > 0) {
            JsonObject last = score(submitted.get(submitted.size() - 1).getAsJsonObject(), test);
            tile.addProperty("FirstAttempt", marks(score(submitted.get(0).getAsJsonObject(), test)));
            tile.addProperty("LastAttempt", marks(last));
            tile.addProperty("BestAttempt", marks(best(submitted, test)));
            tile.addProperty("MarksObtained", marks(last));
            tile.add("SkipQuestionCount", last.get("SkipQuestionCount"));
            tile.add("RightAnswerCount", last.get("RightAnswerCount"));
            tile.add("IncorrectAnswerCount", last.get("WrongAnswerCount"));
            tile.addProperty("TestAttemptedDate", text(last, "AttemptedDate"));
            tile.addProperty("TestCompletedDate", text(last, "CompletedDate"));
            tile.addProperty("TestAttemptedDuration", last.has("TotalTimeConsume") ? last.get("TotalTimeConsume").getAsInt() : 0);
            tile.addProperty("OnlineStudentAssignmentPaperId", text(last, "OnlineStudentAssignmentPaperID"));
        }
        return tile;
    }

    // ---- question papers ----

    private JsonObject questions(Call call, boolean omr) {
        String testCode = call.param(1);
        assignmentOf(userCode(call), testCode);
        JsonObject test = test(testCode);
        JsonArray qadd = new JsonArray();
        int number = 0;
        for (JsonElement e : test.getAsJsonArray("Questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("QuestionCode", "DTQ-" + q.get("Id").getAsInt());
            item.add("QuestionID", q.get("Id"));
            item.addProperty("PaperQuestionID", test.get("PaperId").getAsInt() * 100 + (++number));
            item.add("PaperID", test.get("PaperId"));
            item.addProperty("QuestionNo", number);
            item.add("QuestionTypeCode", q.get("Type"));
            item.add("CorrectMark", q.get("Correct"));
            item.add("IncorrectMark", q.get("Incorrect"));
            item.addProperty("SkipMark", "0");
            item.add("QuestionText", q.get("Text"));
            item.add("Answer", q.get("Answer"));
            item.addProperty("Explanation", q.has("Explanation") ? q.get("Explanation").getAsString() : "");
            item.addProperty("IsTextSolution", String.valueOf(q.has("Explanation")));
            item.addProperty("IsAVSolution", "false");
            JsonArray options = new JsonArray();
            JsonArray values = q.getAsJsonArray("Options");
            for (int i = 0; i < values.size(); i++) {
                JsonObject option = new JsonObject();
                option.addProperty("Id", String.valueOf(i + 1));
                option.add("Value", values.get(i));
                options.add(option);
            }
            JsonObject optionItems = new JsonObject();
            optionItems.add("OptionItems", options);
            item.add("Options", optionItems);
            item.addProperty("OptionCount", values.size());
            if (q.has("Section")) {
                for (JsonElement sec : test.getAsJsonArray("Sections")) {
                    JsonObject section = sec.getAsJsonObject();
                    if (section.get("Id").getAsInt() == q.get("Section").getAsInt()) {
                        item.add("PaperSectionID", section.get("Id"));
                        item.add("SectionName", section.get("Name"));
                        item.add("SectionSequence", section.get("Seq"));
                    }
                }
            }
            qadd.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("qadd", qadd);
        answer.add("qimgadd", new JsonArray());
        if (omr) {
            if (!test.has("Paper")) {
                throw new Fail(400, test.get("TestName").getAsString() + " has no OMR paper");
            }
            answer.addProperty("TestPaperURL", BackendServer.rootUrl() + "files/" + test.get("Paper").getAsString());
        }
        return answer;
    }

    private Reply paper(Call call) throws IOException {
        File file = new File(BackendServer.SEED_DIR + "/onlinetests", call.param(1));
        if (!file.isFile()) {
            throw new Fail(404, "No such paper");
        }
        return new Reply(Files.readAllBytes(file.toPath()), "application/pdf");
    }

    // ---- attempts ----

    /**
     * Starts, saves or submits an attempt. An attempt is known by its paper id or device id; a new
     * one needs an attempt left. A submitted attempt is scored against the test's own key and
     * stays submitted.
     */
    private JsonObject submit(Call call) {
        String userCode = userCode(call);
        JsonObject body = call.json();
        JsonObject sent = body.getAsJsonObject("OTSAP");
        int id = sent.get("OnlineStudentAssignmentId").getAsInt();
        JsonObject assignment = assignment(userCode, id);
        JsonObject test = test(assignment.get("TestCode").getAsString());
        JsonArray attempts = s.read("onlinetests-attempts").getAsJsonArray();
        JsonObject attempt = null;
        String paperId = text(sent, "OnlineStudentAssignmentPaperID");
        String deviceId = text(sent, "DeviceUniqueID");
        for (JsonElement e : attempts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("OnlineStudentAssignmentId").getAsInt() == id && a.get("UserCode").getAsString().equals(userCode)
                    && ((!paperId.isEmpty() && paperId.equals(text(a, "OnlineStudentAssignmentPaperID")))
                    || (!deviceId.isEmpty() && deviceId.equals(text(a, "DeviceUniqueID"))))) {
                attempt = a;
            }
        }
        if (attempt == null) {
            int allowed = test.get("Attempts").getAsInt();
            if (allowed > 0 && submittedAttempts(id).size() >= allowed) {
                throw new Fail(400, "All attempts of " + test.get("TestName").getAsString() + " are used");
            }
            int number = 0;
            for (JsonElement e : attempts) {
                if (e.getAsJsonObject().get("OnlineStudentAssignmentId").getAsInt() == id) {
                    number++;
                }
            }
            attempt = new JsonObject();
            attempt.addProperty("OnlineStudentAssignmentPaperID", "OSAP-" + id + "-" + (number + 1));
            attempt.addProperty("OnlineStudentAssignmentId", id);
            attempt.addProperty("UserCode", userCode);
            attempt.addProperty("DeviceUniqueID", deviceId);
            attempt.addProperty("AttemptNumber", sent.has("AttemptNumber") ? sent.get("AttemptNumber").getAsInt() : number + 1);
            attempt.addProperty("IsTestSubmitted", false);
            attempt.addProperty("AttemptedDate", sent.has("AttemptedDate") ? text(sent, "AttemptedDate") : BackendServer.now());
            attempt.addProperty("CompletedDate", "");
            attempt.addProperty("TotalTimeConsume", 0);
            attempt.add("Answers", new JsonArray());
            attempts.add(attempt);
        }
        if (!attempt.get("IsTestSubmitted").getAsBoolean()) {
            for (String key : new String[]{"CompletedDate", "TestTime", "TotalTimeConsume", "AutoSubmit", "ForcefulSubmit", "QuestionSequence"}) {
                if (sent.has(key) && !sent.get(key).isJsonNull()) {
                    attempt.add(key, sent.get(key));
                }
            }
            JsonArray answers = body.has("OTSAPD") ? body.getAsJsonArray("OTSAPD") : new JsonArray();
            if (answers.size() > 0) {
                attempt.add("Answers", answers);
            }
            attempt.addProperty("IsTestSubmitted", sent.has("IsTestSubmitted") && sent.get("IsTestSubmitted").getAsBoolean());
        }
        attempt.addProperty("Updated", System.currentTimeMillis());
        s.write("onlinetests-attempts", attempts);
        JsonObject answer = BackendServer.success(attempt.get("IsTestSubmitted").getAsBoolean() ? "The test is submitted" : "The attempt is saved");
        answer.add("OnlineStudentAssignmentPaperID", attempt.get("OnlineStudentAssignmentPaperID"));
        if (attempt.get("IsTestSubmitted").getAsBoolean()) {
            answer.addProperty("MarksObtained", marks(score(attempt, test)));
        }
        return answer;
    }

    /** The attempts of an assignment, as the app restores them: summary, attempts, answers. */
    private JsonObject attempted(Call call) {
        String userCode = self(call, call.query.get("series"));
        JsonObject assignment = assignment(userCode, Integer.parseInt(call.query.get("test")));
        JsonObject test = test(assignment.get("TestCode").getAsString());
        boolean completed = Boolean.parseBoolean(call.query.get("completed"));
        boolean retake = Boolean.parseBoolean(call.query.get("retake"));
        int id = assignment.get("OnlineStudentAssignmentId").getAsInt();
        JsonArray otsap = new JsonArray();
        JsonArray otsapd = new JsonArray();
        for (JsonElement e : attemptsOf(id)) {
            JsonObject attempt = e.getAsJsonObject();
            boolean submitted = attempt.get("IsTestSubmitted").getAsBoolean();
            if (submitted ? !completed : !retake) {
                continue;
            }
            JsonObject scored = score(attempt, test);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"DeviceUniqueID", "OnlineStudentAssignmentPaperID", "AttemptedDate", "CompletedDate"}) {
                row.addProperty(key, text(attempt, key));
            }
            row.add("AttemptNumber", attempt.get("AttemptNumber"));
            row.add("IsTestSubmitted", attempt.get("IsTestSubmitted"));
            row.add("TotalTimeConsume", attempt.get("TotalTimeConsume"));
            row.addProperty("OnlineStudentAssignmentId", id);
            row.add("TestPaperId", test.get("PaperId"));
            row.add("TestTime", test.get("DurationSeconds"));
            row.addProperty("TotalMarks", totalMarks(test));
            for (String key : new String[]{"MarksObtained", "TotalQuestion", "SkipQuestionCount", "RightAnswerCount", "WrongAnswerCount"}) {
                row.add(key, scored.get(key));
            }
            row.addProperty("IsSolutionViewed", false);
            row.addProperty("IsAutoSubmitted", attempt.has("AutoSubmit") && attempt.get("AutoSubmit").getAsBoolean() ? 1 : 0);
            if (attempt.has("QuestionSequence")) {
                row.add("QuestionSequence", attempt.get("QuestionSequence"));
            }
            otsap.add(row);
            for (JsonElement r : scored.getAsJsonArray("Answers")) {
                otsapd.add(r);
            }
        }
        JsonArray submitted = submittedAttempts(id);
        JsonObject otsa = new JsonObject();
        otsa.addProperty("OnlineStudentAssignmentId", id);
        otsa.addProperty("TestId", test.get("TestId").getAsInt());
        otsa.add("TestCode", test.get("TestCode"));
        otsa.add("testName", test.get("TestName"));
        otsa.addProperty("OnlineAssignTestId", assignment.get("OnlineAssignTestId").getAsString());
        otsa.addProperty("StudentUserCode", userCode);
        otsa.add("ProductCode", test.get("ProductCode"));
        otsa.addProperty("TestActualDuration", test.get("DurationSeconds").getAsString());
        otsa.addProperty("TestTotalMarks", String.valueOf(totalMarks(test)));
        otsa.addProperty("TotalQuestion", String.valueOf(test.getAsJsonArray("Questions").size()));
        otsa.addProperty("NoOfAttempt", String.valueOf(submitted.size()));
        if (submitted.size() > 0) {
            JsonObject best = best(submitted, test);
            otsa.addProperty("FirstAttemptMarks", marks(score(submitted.get(0).getAsJsonObject(), test)));
            otsa.addProperty("LastAttemptMarks", marks(score(submitted.get(submitted.size() - 1).getAsJsonObject(), test)));
            otsa.addProperty("BestAttemptMarks", marks(best));
            otsa.addProperty("BestAttemptNumber", best.get("AttemptNumber").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("OTSA", otsa);
        answer.add("OTSAP", otsap);
        answer.add("OTSAPD", otsapd);
        return answer;
    }

    private JsonObject results(Call call) {
        String userCode = userCode(call);
        JsonObject assignment = assignment(userCode, Integer.parseInt(call.param(1)));
        JsonObject test = test(assignment.get("TestCode").getAsString());
        JsonObject attempt = null;
        for (JsonElement e : attemptsOf(assignment.get("OnlineStudentAssignmentId").getAsInt())) {
            if (text(e.getAsJsonObject(), "OnlineStudentAssignmentPaperID").equals(call.param(2))) {
                attempt = e.getAsJsonObject();
            }
        }
        if (attempt == null || !attempt.get("IsTestSubmitted").getAsBoolean()) {
            throw new Fail(400, "This attempt is not submitted yet");
        }
        JsonObject scored = score(attempt, test);
        int seconds = attempt.has("TotalTimeConsume") ? attempt.get("TotalTimeConsume").getAsInt() : 0;
        JsonObject result = new JsonObject();
        result.add("Questions", scored.get("TotalQuestion"));
        result.addProperty("Attempts", scored.get("TotalQuestion").getAsInt() - scored.get("SkipQuestionCount").getAsInt());
        result.add("Skipped", scored.get("SkipQuestionCount"));
        result.addProperty("MarksObtained", marks(scored));
        result.addProperty("TotalMarks", totalMarks(test));
        result.add("RightAnswer", scored.get("RightAnswerCount"));
        result.add("WrongAnswer", scored.get("WrongAnswerCount"));
        result.addProperty("TimeSpent", String.format("%02d:%02d", seconds / 60, seconds % 60));
        JsonObject answer = new JsonObject();
        answer.add("TestResult", result);
        return answer;
    }

    // ---- reports ----

    /**
     * What the student may open: the report once an attempt is submitted, the solution once the
     * test has ended (or right after the attempt where the test allows it).
     */
    private JsonObject info(Call call) {
        String userCode = self(call, call.param(1));
        JsonObject assignment = assignment(userCode, Integer.parseInt(call.param(2)));
        JsonObject test = test(assignment.get("TestCode").getAsString());
        boolean attempted = submittedAttempts(assignment.get("OnlineStudentAssignmentId").getAsInt()).size() > 0;
        boolean ended = day(test.get("EndOffsetDays").getAsInt(), true).before(new Date());
        boolean solution = attempted && (ended || flag(test, "SolutionAfterAttempt"));
        JsonObject answer = new JsonObject();
        answer.addProperty("IsViewSolution", solution);
        answer.addProperty("ViewSolution", solution ? "" : attempted ? "The solution opens after the test ends." : "Attempt the test to see its solution.");
        String report = attempted ? "" : "Attempt the test to see its report.";
        answer.addProperty("IsViewReport", attempted);
        answer.addProperty("ViewReport", report);
        answer.addProperty("IsViewDiagnostic", attempted);
        answer.addProperty("ViewDiagnostic", report);
        answer.addProperty("IsEmailDiagnostic", attempted);
        answer.addProperty("EmailDiagnostic", report);
        answer.addProperty("IsDownloadDiagnostic", attempted);
        answer.addProperty("DownloadDiagnostic", report);
        return answer;
    }

    /**
     * The app sends the user code, test id, assigned-test id, assignment id and action in the
     * test, student, batch, from and to parameters. The answer is the report page's address, or
     * for "email" the notice of the mail, which goes to the outbox.
     */
    private JsonObject report(Call call) {
        String userCode = self(call, call.query.get("test"));
        int id = Integer.parseInt(call.query.get("from"));
        JsonObject assignment = assignment(userCode, id);
        String action = call.query.get("to");
        if (submittedAttempts(id).size() == 0) {
            throw new Fail(400, "Attempt the test to see its report.");
        }
        if ("email".equals(action)) {
            JsonObject user = s.find("users", "UserCode", userCode);
            JsonArray outbox = s.read("outbox").getAsJsonArray();
            JsonObject mail = new JsonObject();
            mail.addProperty("To", user.get("EmailId").getAsString());
            mail.addProperty("Subject", "Report: " + test(assignment.get("TestCode").getAsString()).get("TestName").getAsString());
            mail.addProperty("Body", reportHtml(userCode, id, "email"));
            mail.addProperty("Sent", BackendServer.now());
            outbox.add(mail);
            s.write("outbox", outbox);
            return BackendServer.success("The report has been mailed to " + user.get("EmailId").getAsString());
        }
        return BackendServer.success(BackendServer.rootUrl() + "reports/" + userCode + "/" + id + "/" + action);
    }

    private Reply reportPage(Call call) {
        String html = reportHtml(call.param(1), Integer.parseInt(call.param(2)), call.param(3));
        return new Reply(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private String reportHtml(String userCode, int id, String action) {
        JsonObject assignment = assignment(userCode, id);
        JsonObject test = test(assignment.get("TestCode").getAsString());
        StringBuilder html = new StringBuilder("<html><body><h2>" + test.get("TestName").getAsString() + "</h2><table>");
        html.append("<tr><th>Attempt</th><th>Marks</th><th>Right</th><th>Wrong</th><th>Skipped</th></tr>");
        for (JsonElement e : submittedAttempts(id)) {
            JsonObject scored = score(e.getAsJsonObject(), test);
            html.append("<tr><td>").append(scored.get("AttemptNumber").getAsString()).append("</td><td>").append(marks(scored))
                    .append(" / ").append(marks(totalMarks(test))).append("</td><td>").append(scored.get("RightAnswerCount").getAsString())
                    .append("</td><td>").append(scored.get("WrongAnswerCount").getAsString()).append("</td><td>")
                    .append(scored.get("SkipQuestionCount").getAsString()).append("</td></tr>");
        }
        return html.append("</table><p>").append(action).append("</p></body></html>").toString();
    }

    private JsonObject subjective(Call call, String field, String key) {
        JsonObject test = test(call.param(1));
        assignmentOf(userCode(call), call.param(1));
        if (!test.has(field)) {
            throw new Fail(400, test.get("TestName").getAsString() + " has no subjective paper");
        }
        if (field.equals("SubjectiveSolution") && !day(test.get("EndOffsetDays").getAsInt(), true).before(new Date())) {
            throw new Fail(400, "The solution opens after the test ends.");
        }
        JsonObject answer = new JsonObject();
        answer.add(key, test.get(field));
        return answer;
    }

    private JsonObject event(Call call) {
        userCode(call);
        JsonObject event = call.json();
        event.addProperty("Received", BackendServer.now());
        JsonArray events = s.read("onlinetests-events").getAsJsonArray();
        events.add(event);
        s.write("onlinetests-events", events);
        return BackendServer.success("Event recorded");
    }

    // ---- scoring ----

    /**
     * The attempt with its marks worked out from the test's key: a right answer earns the
     * question's marks, a wrong one its (negative) marks, an empty one nothing; each match-column
     * pair earns its share.
     */
    static JsonObject score(JsonObject attempt, JsonObject test) {
        JsonObject scored = attempt.deepCopy();
        float obtained = 0;
        int right = 0, wrong = 0, skipped = 0;
        JsonArray rows = new JsonArray();
        int number = 0;
        for (JsonElement qe : test.getAsJsonArray("Questions")) {
            JsonObject q = qe.getAsJsonObject();
            number++;
            JsonObject given = null;
            for (JsonElement ae : attempt.getAsJsonArray("Answers")) {
                if (ae.getAsJsonObject().get("QuestionId").getAsInt() == q.get("Id").getAsInt()) {
                    given = ae.getAsJsonObject();
                }
            }
            String answer = given == null ? "" : text(given, "StudentAnswer").trim();
            float correct = Float.parseFloat(q.get("Correct").getAsString());
            float marks;
            boolean isRight = false;
            if (answer.isEmpty()) {
                skipped++;
                marks = 0;
            } else if (q.get("Type").getAsString().equals("MATCHCOLUMN")) {
                String[] key = q.get("Answer").getAsString().split(",");
                String[] pairs = answer.split(",", -1);
                int matched = 0;
                for (int i = 0; i < key.length && i < pairs.length; i++) {
                    if (key[i].trim().equalsIgnoreCase(pairs[i].trim())) {
                        matched++;
                    }
                }
                marks = correct * matched / key.length;
                isRight = matched == key.length;
            } else {
                isRight = matches(q.get("Type").getAsString(), q.get("Answer").getAsString(), answer);
                marks = isRight ? correct : Float.parseFloat(q.get("Incorrect").getAsString());
            }
            if (!answer.isEmpty()) {
                if (isRight) {
                    right++;
                } else {
                    wrong++;
                }
            }
            obtained += marks;
            JsonObject row = new JsonObject();
            row.addProperty("DeviceUniqueID", text(attempt, "DeviceUniqueID"));
            row.addProperty("OnlineStudentAssignmentPaperID", text(attempt, "OnlineStudentAssignmentPaperID"));
            row.add("QuestionId", q.get("Id"));
            row.addProperty("PaperQuestionId", test.get("PaperId").getAsInt() * 100 + number);
            row.add("PaperId", test.get("PaperId"));
            row.addProperty("PaperSectionId", q.has("Section") ? q.get("Section").getAsInt() : 0);
            row.addProperty("StudentAnswer", answer);
            row.addProperty("AnswerSelected", given == null ? "" : text(given, "AnswerSelected"));
            row.addProperty("timespent", given != null && given.has("timespent") ? given.get("timespent").getAsInt() : 0);
            row.addProperty("IsQuestionSkipped", answer.isEmpty());
            row.addProperty("AttemptedAnswer", !answer.isEmpty());
            row.addProperty("IsAnsweredCorrect", isRight);
            row.addProperty("QuestionMarks", String.valueOf(correct));
            row.addProperty("QuestionMarksObtained", String.valueOf(marks));
            rows.add(row);
        }
        scored.addProperty("MarksObtained", obtained);
        scored.addProperty("TotalQuestion", number);
        scored.addProperty("RightAnswerCount", right);
        scored.addProperty("WrongAnswerCount", wrong);
        scored.addProperty("SkipQuestionCount", skipped);
        scored.add("Answers", rows);
        return scored;
    }

    /** Boolean keys are "true"/"false" and answered as 1/0; multiple choices match in any order. */
    private static boolean matches(String type, String key, String answer) {
        switch (type) {
            case "BOOLEANCHOICE":
                return answer.equals(key.equalsIgnoreCase("true") ? "1" : "0");
            case "MULTICHOICE":
                return new HashSet<>(Arrays.asList(key.replace(" ", "").split(","))).equals(new HashSet<>(Arrays.asList(answer.replace(" ", "").split(","))));
            default:
                return key.trim().equalsIgnoreCase(answer);
        }
    }

    private static float totalMarks(JsonObject test) {
        float total = 0;
        for (JsonElement q : test.getAsJsonArray("Questions")) {
            total += Float.parseFloat(q.getAsJsonObject().get("Correct").getAsString());
        }
        return total;
    }

    private static JsonObject best(JsonArray submitted, JsonObject test) {
        JsonObject best = null;
        for (JsonElement e : submitted) {
            JsonObject scored = score(e.getAsJsonObject(), test);
            if (best == null || scored.get("MarksObtained").getAsFloat() > best.get("MarksObtained").getAsFloat()) {
                best = scored;
            }
        }
        return best;
    }

    private static String marks(JsonObject scored) {
        return marks(scored.get("MarksObtained").getAsFloat());
    }

    private static String marks(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    // ---- data ----

    private JsonObject definitions() {
        return s.read("onlinetests").getAsJsonObject();
    }

    private JsonObject product(String code) {
        JsonObject product = BackendServer.find(definitions().getAsJsonArray("products"), "ProductCode", code);
        if (product == null) {
            throw new Fail(404, "No test series " + code);
        }
        return product;
    }

    private JsonObject test(String code) {
        JsonObject test = BackendServer.find(definitions().getAsJsonArray("tests"), "TestCode", code);
        if (test == null) {
            throw new Fail(404, "No test " + code);
        }
        return test;
    }

    private boolean purchased(String userCode, String productCode) {
        for (JsonElement e : definitions().getAsJsonArray("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("UserCode").getAsString().equals(userCode) && p.get("ProductCode").getAsString().equals(productCode)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject assignment(String userCode, int id) {
        for (JsonElement e : s.read("onlinetests-assignments").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("OnlineStudentAssignmentId").getAsInt() == id && a.get("UserCode").getAsString().equals(userCode)) {
                return a;
            }
        }
        throw new Fail(404, "This test is not assigned to you");
    }

    private void assignmentOf(String userCode, String testCode) {
        for (JsonElement e : s.read("onlinetests-assignments").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("TestCode").getAsString().equals(testCode) && a.get("UserCode").getAsString().equals(userCode)) {
                return;
            }
        }
        throw new Fail(404, "This test is not assigned to you");
    }

    private JsonArray attemptsOf(int id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.read("onlinetests-attempts").getAsJsonArray()) {
            if (e.getAsJsonObject().get("OnlineStudentAssignmentId").getAsInt() == id) {
                list.add(e);
            }
        }
        return list;
    }

    private JsonArray submittedAttempts(int id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : attemptsOf(id)) {
            if (e.getAsJsonObject().get("IsTestSubmitted").getAsBoolean()) {
                list.add(e);
            }
        }
        return list;
    }

    /** When the assignment or one of its attempts last changed. */
    private long updated(JsonObject assignment) {
        long updated = assignment.has("Updated") ? assignment.get("Updated").getAsLong() : 0;
        for (JsonElement e : attemptsOf(assignment.get("OnlineStudentAssignmentId").getAsInt())) {
            if (e.getAsJsonObject().has("Updated")) {
                updated = Math.max(updated, e.getAsJsonObject().get("Updated").getAsLong());
            }
        }
        return updated;
    }

    private String userCode(Call call) {
        return s.user(call).get("UserCode").getAsString();
    }

    /** The signed-in user, who may ask only about themselves. */
    private String self(Call call, String userCode) {
        String own = userCode(call);
        if (!own.equalsIgnoreCase(userCode)) {
            throw new Fail(403, "You may see only your own tests");
        }
        return own;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Today plus the offset, at the start or the end of that day. */
    private static Date day(int offsetDays, boolean end) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offsetDays);
        c.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        c.set(Calendar.MINUTE, end ? 59 : 0);
        c.set(Calendar.SECOND, end ? 59 : 0);
        return c.getTime();
    }

    private static String iso(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }
}
