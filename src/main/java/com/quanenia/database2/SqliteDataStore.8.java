package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.quanenia.callback.DataStore;
import com.quanenia.model.Chapter;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.model.TestResultVo;

import java.util.ArrayList;

public class SqliteDataStore implements DataStore {

	Context context;
    final boolean debugEnabled;

	/**
	 * Module activity joined with the test scores of one chapter; when a start or end date
	 * is given, only entries inside that range are taken.
	 */
	@Override
	public ArrayList<TestResultVo> loadTestReport(String subjectCode,
			String chapterCode, String userCode, String startDate,
			String endDate) {

		ArrayList<TestResultVo> list = new ArrayList<TestResultVo>();
		Cursor cursor = null;

		try {
            String query = "";
            String[] args;
            String user = String.valueOf(userCode);
            String subject = String.valueOf(subjectCode);
            String chapter = String.valueOf(chapterCode);
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                query = " select ModuleCode,ModuleDisplayName,ContentAccessCount, MarksObtained,TestTotalMarks," +
                        "  ContentTypeCode,TestCategoryName,TestName,TestCode,SolutionStatus,AvDate, TestDate " +
                        " from (" +
                        "   SELECT A.ModuleCode, A.ModuleDisplayName, A.ContentAccessCount, B.MarksObtained,B.TestTotalMarks," +
                        "    A.ContentTypeCode,B.TestCategoryName, B.TestName,B.TestCode,B.SolutionStatus, A.AvDate, B.TestDate" +
                        "   FROM" +
                        "   (select  m.ModuleCode,m.ModuleDisplayName,tsc.ContentAccessCount, cs.ContentTypeCode, " +
                        "  sca.AccessDateTime as AvDate  from ContentStructure cs" +
                        "    inner join Module m on m.ModuleCode = cs.ModuleCode " +
                        "    LEFT join  StudentContentActivitySummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode" +
                        "  and tsc.studentusercode = ? "
                        +
                        " LEFT join StudentContentActivityIndividualDetails sca  on tsc.ProductContentCode = sca.ProductContentCode   where cs.ContentTypeCode in ('01') " +
                        "  and  cs.SubjectCode =  ? and cs.ChapterCode = ?  " +
                        "     )A   left join  (select m.ModuleCode,m.ModuleDisplayName,tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode,"
                        +
                        " cs.TestCategoryName," +
                        " t.TestName,t.TestCode,tsc.SolutionStatus, tsi.AttemptedTestDate as TestDate " +
                        "    from ContentStructure cs " +
                        "  inner join Module m on m.ModuleCode = cs.ModuleCode " +
                        "  LEFT join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode" +
                        "  and tsc.studentusercode = ? "
                        + " LEFT join TestScoreIndividualDetails tsi " +
                        "  on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId " +
                        "  LEFT join Test t on t.TestCode = cs.TestCode     where  cs.SubjectCode =  ? and cs.ChapterCode = ? " +
                        "and cs.ContentTypeCode in ('02')) B ON A.ModuleCode = B.ModuleCode" +
                        "    group by A.ModuleCode" +
                        "    union" +
                        "    select  l.LessonPlanCode, l.LessonPlanDisplayName,null, tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode, "
                        +
                        "   cs.TestCategoryName, t.TestName,t.TestCode,tsc.SolutionStatus, null as AvDate, tsi.AttemptedTestDate as TestDate" +
                        "    from ContentStructure cs   inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode "
                        +
                        "and tsc.studentusercode = ?  inner join TestScoreIndividualDetails tsi" +
                        " on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId " +
                        "  inner join LessonPLan l on l.LessonPlanCode = cs.LessonPlanCode " +
                        "  inner join Test t on t.TestCode = cs.TestCode   and cs.ContentTypeCode in ('04')  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "    union    select  c.ChapterCode, c.ChapterDisplayName,null, tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode, "
                        +
                        "   cs.TestCategoryName, t.TestName,t.TestCode,tsc.SolutionStatus, null as AvDate, tsi.AttemptedTestDate as TestDate" +
                        "    from ContentStructure cs   inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode "
                        +
                        "and tsc.studentusercode = ?  inner join TestScoreIndividualDetails tsi" +
                        " on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId " +
                        "  inner join Chapter c on c.ChapterCode = cs.ChapterCode " +
                        "  inner join Test t on t.TestCode = cs.TestCode   and cs.ContentTypeCode in ('05','06')  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "    union" +
                        "   select  l.LessonPlanCode, l.LessonPlanDisplayName,null,sts.TotalMarksScored,sts.TotalPaperMark," +
                        "   cs.ContentTypeCode , cs.TestCategoryName, t.TestName,t.TestCode,'L', null as AvDate, sts.CreatedOn as TestDate " +
                        "   from ContentStructure cs   inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = "
                        +
                        "sts.ProductContentCode and sts.studentusercode = ? " +
                        " inner join LessonPLan l on l.LessonPlanCode = cs.LessonPlanCode   inner join Test t on t.TestCode = cs.TestCode "
                        +
                        "  and cs.ContentTypeCode in ('04')   where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "   union   select  c.ChapterCode, c.ChapterDisplayName,null,sts.TotalMarksScored,sts.TotalPaperMark,  "
                        +
                        " cs.ContentTypeCode , cs.TestCategoryName, t.TestName,t.TestCode,'L', null as AvDate, sts.CreatedOn as TestDate" +
                        "   from ContentStructure cs   inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = "
                        +
                        "sts.ProductContentCode and sts.studentusercode = ? " +
                        " inner join Chapter c on c.ChapterCode = cs.ChapterCode   inner join Test t on t.TestCode = cs.TestCode"
                        +
                        "   and cs.ContentTypeCode in ('05','06')   where  cs.SubjectCode = ? and cs.ChapterCode = ? ) order by ContentTypeCode";
                args = new String[] {
                        user, subject, chapter,
                        user, subject, chapter,
                        user, subject, chapter,
                        user, subject, chapter,
                        user, subject, chapter,
                        user, subject, chapter };
            } else {
                String start = String.valueOf(startDate);
                String end = String.valueOf(endDate);
                query = " select ModuleCode,ModuleDisplayName,ContentAccessCount, MarksObtained,TestTotalMarks," +
                        "  ContentTypeCode,TestCategoryName,TestName,TestCode,SolutionStatus,AvDate, TestDate " +
                        " from (" +
                        "   SELECT A.ModuleCode, A.ModuleDisplayName, A.ContentAccessCount, B.MarksObtained,B.TestTotalMarks," +
                        "    A.ContentTypeCode,B.TestCategoryName, B.TestName,B.TestCode,B.SolutionStatus, A.AvDate, B.TestDate" +
                        "   FROM" +
                        "   (select  m.ModuleCode,m.ModuleDisplayName,tsc.ContentAccessCount, cs.ContentTypeCode," +
                        " sca.AccessDateTime as AvDate  from ContentStructure cs" +
                        "    inner join Module m on m.ModuleCode = cs.ModuleCode " +
                        "    LEFT join  StudentContentActivitySummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode" +
                        "  and tsc.studentusercode = ? "
                        +
                        " LEFT join StudentContentActivityIndividualDetails sca" +
                        "  on tsc.ProductContentCode = sca.ProductContentCode" +
                        " and sca.AccessDateTime between   ? and ?  "
                        +
                        "  where cs.ContentTypeCode in ('01')   and  cs.SubjectCode =  ? and cs.ChapterCode = ?  " +
                        "     )A   left join  (select m.ModuleCode,m.ModuleDisplayName,tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode,"
                        +
                        " cs.TestCategoryName," +
                        " t.TestName,t.TestCode,tsc.SolutionStatus, tsi.AttemptedTestDate as TestDate " +
                        "    from ContentStructure cs " +
                        "  inner join Module m on m.ModuleCode = cs.ModuleCode " +
                        "  LEFT join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode" +
                        "  and tsc.studentusercode = ? "
                        + " LEFT join TestScoreIndividualDetails tsi" +
                        " on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId and"
                        +
                        " tsi.AttemptedTestDate between   ? and ?  "
                        +
                        " LEFT join Test t on t.TestCode = cs.TestCode     where  cs.SubjectCode =  ? and cs.ChapterCode = ? " +
                        "and cs.ContentTypeCode in ('02')) B ON A.ModuleCode = B.ModuleCode   WHERE A.AvDate between"
                        +
                        "   ? and ? OR B.TestDate between   ? and ?  " +
                        "group by A.ModuleCode" +
                        "    union" +
                        "    select  l.LessonPlanCode, l.LessonPlanDisplayName,null, tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode, "
                        +
                        "   cs.TestCategoryName, t.TestName,t.TestCode,tsc.SolutionStatus, null as AvDate, tsi.AttemptedTestDate as TestDate"
                        +
                        "    from ContentStructure cs   inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode "
                        +
                        "and tsc.studentusercode = ?  inner join TestScoreIndividualDetails tsi"
                        +
                        " on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId " +
                        "  inner join LessonPLan l on l.LessonPlanCode = cs.LessonPlanCode " +
                        "  inner join Test t on t.TestCode = cs.TestCode " +
                        "  and tsi.AttemptedTestDate between ? and ?  " +
                        "and cs.ContentTypeCode in ('04')  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "    union    select  c.ChapterCode, c.ChapterDisplayName,null, tsi.MarksObtained,tsi.TestTotalMarks,cs.ContentTypeCode, "
                        +
                        "   cs.TestCategoryName, t.TestName,t.TestCode,tsc.SolutionStatus, null as AvDate, tsi.AttemptedTestDate as TestDate"
                        +
                        "    from ContentStructure cs   inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode "
                        +
                        "and tsc.studentusercode = ?  inner join TestScoreIndividualDetails tsi"
                        +
                        " on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId " +
                        "  inner join Chapter c on c.ChapterCode = cs.ChapterCode " +
                        "  inner join Test t on t.TestCode = cs.TestCode " +
                        "  and tsi.AttemptedTestDate between ? and ?  " +
                        "and cs.ContentTypeCode in ('05','06')  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "    union" +
                        "   select  l.LessonPlanCode, l.LessonPlanDisplayName,null,sts.TotalMarksScored,sts.TotalPaperMark,"
                        +
                        "   cs.ContentTypeCode , cs.TestCategoryName, t.TestName,t.TestCode,'L', null as AvDate, sts.CreatedOn as TestDate"
                        +
                        "    from ContentStructure cs   inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = "
                        +
                        "sts.ProductContentCode and sts.studentusercode = ? " +
                        " inner join LessonPLan l on l.LessonPlanCode = cs.LessonPlanCode   " +
                        "inner join Test t on t.TestCode = cs.TestCode " +
                        "  and cs.ContentTypeCode in ('04')  and sts.CreatedOn between   ? and ?  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ?" +
                        "   union" +
                        "   select  c.ChapterCode, c.ChapterDisplayName,null,sts.TotalMarksScored,sts.TotalPaperMark,"
                        +
                        "   cs.ContentTypeCode , cs.TestCategoryName, t.TestName,t.TestCode,'L', null as AvDate, sts.CreatedOn as TestDate"
                        +
                        "   from ContentStructure cs   " +
                        "inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = "
                        +
                        "sts.ProductContentCode and sts.studentusercode = ? " +
                        " inner join Chapter c on c.ChapterCode = cs.ChapterCode   inner join Test t on t.TestCode = cs.TestCode"
                        +
                        "   and cs.ContentTypeCode in ('05','06')  and sts.CreatedOn between   ? and ?  " +
                        " where  cs.SubjectCode = ? and cs.ChapterCode = ? ) order by ContentTypeCode";
                args = new String[] {
                        user, start, end, subject, chapter,
                        user, start, end, subject, chapter,
                        start, end, start, end,
                        user, start, end, subject, chapter,
                        user, start, end, subject, chapter,
                        user, start, end, subject, chapter,
                        user, start, end, subject, chapter };
            }
			cursor = getDatabase(2).rawQuery(query, args);
			if(cursor.moveToFirst()){
			do {
				
				TestResultVo resultVo = new TestResultVo();
				resultVo.c(cursor.getString(1));
				resultVo.a(cursor.getString(0));
				resultVo.d(cursor.getString(2));
				resultVo.e(cursor.getString(3));
				resultVo.f(cursor.getString(4));
				resultVo.h(cursor.getString(7));
				resultVo.i(cursor.getString(8));
				resultVo.j(cursor.getString(6));
				resultVo.k(cursor.getString(9));
				resultVo.l(cursor.getString(10));
				resultVo.m(cursor.getString(11));
				if(!TextUtils.isEmpty(resultVo.e()) && !TextUtils.isEmpty(resultVo.d())){
				resultVo.g(String.format("%.1f", Float.parseFloat((TextUtils.isEmpty(resultVo.d()) ? "0" : resultVo.d())) / Float.parseFloat(resultVo.e()) * 100)+"%");
				}else{
				resultVo.g("");
				}
				resultVo.b(cursor.getString(5));
				if(!TextUtils.isEmpty((resultVo.c())) || !TextUtils.isEmpty(resultVo.d()) )
				list.add(resultVo);
			} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			closeDatabase();
		}
		return list;
	}

	@Override
	public void saveTestResult2(TestPaper paper) {
		SQLiteDatabase database = getDatabase(1);
		try {
			saveTest(database,paper);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

    public void insertTestScore(TestPaper result, String value, SQLiteDatabase database) {
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("TestScoreIndividualDetailsId",value);
            contentValues.put("ProductContentCode",result.getProductContentCode());
            contentValues.put("TestTypeCode",result.getTestTypeCode());
            contentValues.put("StudentUserCode",result.getStudentUserCode());
            contentValues.put("CenterCode",result.getCenterCode());
            contentValues.put("BatchCode",result.getBatchCode());
            contentValues.put("ProductCode",result.getProductCode());
            contentValues.put("TestCode",result.getTestCode());
            contentValues.put("TestActualDuration",result.getPaperTotalDuration());
            contentValues.put("TestAttemptedDuration",result.getTestAttemptDuration());
            contentValues.put("TestTotalMarks",result.getPaperTotalMarks());
            contentValues.put("MarksObtained",result.getObtainedMarks());
            contentValues.put("TotalQuestion",result.getPaperTotalQuestion());
            contentValues.put("SkipQuestionCount",String.valueOf(result.getSkipQuestionCount()));
            contentValues.put("RightAnswerCount",String.valueOf(result.getRightAnswerCount()));
            contentValues.put("WrongAnswerCount",String.valueOf(result.getWrongAnswerCount()));
            contentValues.put("Percentage",String.valueOf(result.getPercentage()));
            contentValues.put("AttemptedTestDate",result.getTestAttemptDate());
            database.insertWithOnConflict("TestScoreIndividualDetails", null, contentValues,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void saveQuestionResults(TestResult result,  SQLiteDatabase database) {

        try {
            for (int i = 0; i < result.getQuestionList().size(); i++) {
                ContentValues contentValues = new ContentValues();

                QuestionAttempt qa= result.getQuestionList().get(i);

                if (result.getTestType().equalsIgnoreCase("02")) {
                    contentValues.put("EOMTestResultDetailsId", qa.getQuestionActivityID());
                    contentValues.put("EOMTestScoreIndividualDetailsId",result.getTestScoreIndividualID());

                } else if (result.getTestType().equalsIgnoreCase("04")) {
                    contentValues.put("EOLObjTestResultDetailsId", qa.getQuestionActivityID());
                    contentValues.put("EOLObjTestScoreIndividualDetailsId",result.getTestScoreIndividualID());

                } else if (result.getTestType().equalsIgnoreCase("05")) {
                    contentValues.put("EOCObjTestResultDetailsId", qa.getQuestionActivityID());
                    contentValues.put("EOCObjTestScoreIndividualDetailsId",result.getTestScoreIndividualID());

                }
                contentValues.put("StudentUserCode", result.getUserCode());
                contentValues.put("CenterCode", result.getCenterCode());
                contentValues.put("BatchCode", result.getBatchCode());
                contentValues.put("ProductCode", result.getProductCode());
                contentValues.put("ProductContentCode", result.getProductContentCode());
                contentValues.put("TestCode", result.getTestCode());
                contentValues.put("QuestionCode", result.getQuestionList().get(i).getQuestionCode());
                contentValues.put("IsQuestionSkipped", boolToInt(qa.isSkip()));
                contentValues.put("IsAnsweredCorrect", boolToInt(qa.isAnswerCorrect()));
                contentValues.put("AttemptedAnswer", qa.getAttemptedAns());
                contentValues.put("QuestionMarks", result.getQuestionList().get(i).getRightAns());
                contentValues.put("QuestionMarksObtained", result.getMarksObtained());
                contentValues.put("QuestionDuration", result.getQuestionList().get(i).getQuestionDuration());
                contentValues.put("AnswerOrderSeq", result.getQuestionList().get(i).getUserAnswerOptionOrder());
                contentValues.put("AttemptedTestDate", result.getAttemptedTestDate());
                contentValues.put("IsSync", 1);

                // Rows already stored and unknown test types are skipped
                String tableName = "";
                if (result.getTestType().equalsIgnoreCase("02")){
                       if (isRecordExists("EOMTestResultDetails", "EOMTestResultDetailsId",
                            "EOMTestResultDetailsId = '" + qa.getQuestionActivityID() + "';"))
                        continue;
                    tableName = "EOMTestResultDetails";
                }
                else if (result.getTestType().equalsIgnoreCase("04")){
                    if (isRecordExists("EOLObjTestResultDetails", "EOLObjTestResultDetailsId",
                            "EOLObjTestResultDetailsId = '" + qa.getQuestionActivityID() + "';"))
                        continue;
                    tableName = "EOLObjTestResultDetails";
                }
                else if (result.getTestType().equalsIgnoreCase("05")){

                    if (isRecordExists("EOCObjTestResultDetails", "EOCObjTestResultDetailsId",
                            "EOCObjTestResultDetailsId = '" + qa.getQuestionActivityID() + "';"))
                        continue;
                    tableName = "EOCObjTestResultDetails";
                }
                else {
                    continue;
                }

                database.insertWithOnConflict(tableName, null, contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void saveTestResults(ArrayList<TestPaper> list) {
		SQLiteDatabase database = getDatabase(1);
		try {
			for(TestPaper paper : list)
			saveTest(database, paper);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		
	}

    @Override
    public void saveChapterActivations(ArrayList<Chapter> list,String userCode, String productCode) {
        SQLiteDatabase database = getDatabase(1);
        try {

            for (Chapter chapter : list)
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("UserCode",userCode);
                contentValues.put("ProductCode",productCode);
                contentValues.put("ChapterCode",chapter.getChapterCode());
                contentValues.put("Status",boolToInt(chapter.isLock()));


                if (!isRecordExists("ChapterActivation","ChapterCode","ChapterCode = '" + chapter.getChapterCode() + "' And UserCode = '"
                        + userCode + "' And ProductCode = '" + productCode + "'" ))
                {
                    database.insertWithOnConflict("ChapterActivation", null, contentValues,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }else{

                    database.updateWithOnConflict("ChapterActivation",contentValues, "ChapterCode = ? And UserCode = ? And ProductCode = ?" ,
                            new String[] { String.valueOf(chapter.getChapterCode()), String.valueOf(userCode),
                                    String.valueOf(productCode) },
                            SQLiteDatabase.CONFLICT_IGNORE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

}
