package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestPaper;
import com.quanenia.model.Topic;

import java.util.ArrayList;

import lorritra.model.VNote;

public class SqliteDataStore implements DataStore {

	Context context;
	final boolean debugEnabled;
	

	@Override
	public boolean saveNote(VNote vnote, String currentUser,String productCode) {

		ContentValues cvValues = new ContentValues(); 
		SQLiteDatabase writableDb = getDatabase(1);
		String result = "";
		
		long recordId;
		boolean recordExists = false;
		
		String mode = vnote.getMode();
		cvValues.put("VnoteMode", vnote.getMode());
		cvValues.put("VNoteID", vnote.getNoteId());
		cvValues.put("VnoteUserCode", currentUser);
		cvValues.put("VNoteText", vnote.getText());
		cvValues.put("VnoteDatetime", vnote.getDateTime());
		cvValues.put("VnoteImportant", vnote.isImportant());
		cvValues.put("VnoteProductContentCode", vnote.getProductContentCode());
		cvValues.put("VNoteTotalDuraton", ""+vnote.getTotalDuration());
		cvValues.put("VnotePosition", ""+vnote.getPosition());
		cvValues.put("VnoteSeekBarProgress", ""+vnote.getSeekBarProgress());

		// mode must not be null. "del" and "upd" are matched without regard to case; any other
		// mode inserts the note, or overwrites it if the VNoteID already exists.
		if (mode.equalsIgnoreCase("del")) {

			VNote vNote =getVNote(vnote.getNoteId());
			// a note that was already synced is only marked, so the deletion can be synced too
			if(vNote.isSynced())
			{
				// The row stays in place with VnoteMode "del" and the unsynced flag, so the
				// deletion itself is pushed on the next sync. A note that was never synced is
				// simply removed.
				cvValues.put("VnoteIsSynced", 0);
				recordId = writableDb.updateWithOnConflict("VNote", cvValues, "VNoteID = ? ",
						new String[] { String.valueOf(vnote.getNoteId()) }, SQLiteDatabase.CONFLICT_IGNORE);
				if (recordId > 0) {
					result = "success";
				} else {
					result = "failed";
				}
			}
			else
			{
				recordId = writableDb.delete("VNote", "VNoteID = ? ", new String[] { String.valueOf(vnote.getNoteId()) });
				if (recordId > 0) {
					result = "success";
				} else {
					result = "failed";
				}
			}
		} else if (mode.equalsIgnoreCase("upd")) {	
			cvValues.put("VnoteIsSynced", 0);
			VNote vNote =getVNote(vnote.getNoteId());
			if(!vNote.isSynced())
			{
				// A note that was never synced keeps the "add" mode even after edits, so the
				// server still receives it as a new note rather than an update to one it lacks.
				cvValues.put("VnoteMode", "add");
			}
			recordId = writableDb.updateWithOnConflict("VNote", cvValues, "VNoteID = ? ",
					new String[] { String.valueOf(vnote.getNoteId()) }, SQLiteDatabase.CONFLICT_IGNORE);
			if (recordId > 0) {
				result = "success";
			} else {
				result = "failed";
			}
		}
		else {
			
			recordExists = isRecordExists("VNote", "VNoteID", "VNoteID = " + DatabaseUtils.sqlEscapeString(String.valueOf(vnote.getNoteId())) + " ");
			
			if (!recordExists) {

				// With CONFLICT_IGNORE a clash returns -1 instead of throwing, which the check
				// below turns into false.
				recordId = writableDb.insertWithOnConflict("VNote", null, cvValues, SQLiteDatabase.CONFLICT_IGNORE);
			} else {

				recordId = writableDb.updateWithOnConflict("VNote", cvValues, "VNoteID = ? ",
						new String[] { String.valueOf(vnote.getNoteId()) }, SQLiteDatabase.CONFLICT_IGNORE);
				}							

			// The result is the inserted row id or the number of rows affected. Only a positive
			// value counts as success.
			if (recordId > 0) {
				result = "success";
			} else {
				result = "failed";
			}
		}
		if(result.equalsIgnoreCase("success"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public TestPaper getTestQuestions(String Code, String indivId, String selQCodes, String testType) {

		TestPaper testPaper = new TestPaper();
		
		ArrayList<QuestionAttempt> testQuestions = null;
		ArrayList<QuestionAttempt> testAttempquestions = null;
		
		String testQbankUnAttemptQry  = "";
		String testQbankAttemptQry = "";
		
		String codeArg = DatabaseUtils.sqlEscapeString(String.valueOf(Code));
		String indivIdArg = DatabaseUtils.sqlEscapeString(String.valueOf(indivId));
		String qCodesArg = quoteCodeList(selQCodes);
		
		// The test type picks the result table joined in. Any type other than "02", "04", "05" or
		// "06" leaves both queries empty.
		if(testType.equalsIgnoreCase("02")) {
			// The LEFT OUTER JOIN keeps every selected question even with no result row, so
			// unanswered questions still appear with null result columns. This query matches
			// results on Code, the second on indivId.
			testQbankUnAttemptQry = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOMTestResultDetails T on Q.QuestionCode = T.QuestionCode and"
					+ " T." + "EOMTestScoreIndividualDetailsId" + " = " + codeArg + "  where Q.QuestionCode in ("
					+ qCodesArg + ")";
			
			testQbankAttemptQry =  "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOMTestResultDetails T on Q.QuestionCode = T.QuestionCode AND "
					+ " T." + "EOMTestScoreIndividualDetailsId" + " =" + indivIdArg + "  where Q.QuestionCode in (  "
					+ qCodesArg + ")";
		}
		else if(testType.equalsIgnoreCase("04")) {
			testQbankUnAttemptQry = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOLObjTestResultDetails T on Q.QuestionCode = T.QuestionCode AND "
					+ " T." + "EOLObjTestScoreIndividualDetailsId" + " = " + codeArg + "  where Q.QuestionCode in (  "
					+ qCodesArg + ")";
			
			testQbankAttemptQry = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOLObjTestResultDetails T on Q.QuestionCode = T.QuestionCode AND "
					+ " T." + "EOLObjTestScoreIndividualDetailsId" + " = " + indivIdArg + "  where Q.QuestionCode in (  "
					+ qCodesArg + ")";
		}
		else if(testType.equalsIgnoreCase("06") || testType.equalsIgnoreCase("05")) {
			testQbankUnAttemptQry = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOCObjTestResultDetails T on Q.QuestionCode = T.QuestionCode AND "
					+ " T." + "EOCObjTestScoreIndividualDetailsId" + " =" + codeArg + "  where Q.QuestionCode in (  "
					+ qCodesArg + ")";
			
			testQbankAttemptQry = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  Question Q Left Outer join EOCObjTestResultDetails T on Q.QuestionCode = T.QuestionCode AND "
					+ " T." + "EOCObjTestScoreIndividualDetailsId" + " =" + indivIdArg + "  where Q.QuestionCode in (  "
					+ qCodesArg + ")";
		}

		testQuestions = queryQuestions(testQbankUnAttemptQry);
		testAttempquestions = queryQuestions(testQbankAttemptQry);

		testPaper.setUnattemptedQuestions(testQuestions);
		testPaper.setAttemptedQuestions(testAttempquestions);
		return testPaper;
	}

	/**
	 * Turns a comma-separated code list into a quoted SQL IN list. Each item may already be
	 * wrapped in single quotes (with '' for a quote) or double quotes. The wrapping is removed and
	 * the value is escaped again, so "'A1', B2,'O''K'" becomes 'A1','B2','O''K'. Blank items are
	 * dropped and null gives "". Splitting happens before unquoting, so a comma inside a quoted
	 * code splits it.
	 */
	private static String quoteCodeList(String codes) {
		StringBuilder quoted = new StringBuilder();
		if (codes == null) {
			return "";
		}
		for (String code : codes.split(",")) {
			String value = code.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			} else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.isEmpty()) {
				continue;
			}
			if (quoted.length() > 0) {
				quoted.append(',');
			}
			quoted.append(DatabaseUtils.sqlEscapeString(value));
		}
		return quoted.toString();
	}

	@Override
	public String getDatabaseVersion() {

		String dbVersion = "1.0";
		String Query = "select * From DatabaseVersion;";
		Cursor cursor = null;
			try {
				SQLiteDatabase mDbHelper = getDatabase(2);
				cursor = mDbHelper.rawQuery(Query, null);
				// If the table has several rows, the last one read wins. If it is empty or the
				// query fails, "1.0" is returned.
				if (cursor.moveToFirst()) {
					do {
						dbVersion = cursor.getString(cursor.getColumnIndex("DBVersion"));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				// Closed in finally so the database is released even when the query throws.
				closeDatabase();
			}
		return dbVersion;
	}

	@Override
	public String getStopTime(String startTime,int scheduleType){
		String Query = "";

		if(scheduleType==1)
		{
			Query = "select t.StopTime  from TimeTable t  inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode "
					+ " where t.StartTime LIKE ? and t.IsDeleted= '0' order by t.StopTIme desc";
		}
		else if(scheduleType==2){

			Query = "select t.StopTime  from TimeTable t  inner join CustomLessonPlan l on t.LessonPlanCode = l.LPCode "
					+ " where t.StartTime LIKE ? and t.IsDeleted= '0' order by t.StopTIme desc";

		}else{
			Query = "select t.StopTime  from TimeTable t  left join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode "
					+ " left join CustomLessonPlan l on t.LessonPlanCode = l.LPCode "
					+ " where t.StartTime LIKE ? and t.IsDeleted= '0' order by t.StopTIme desc";

		}

		Log.d("shree", Query);

		Cursor timeCursor = null;
		String time="";
		try {
			SQLiteDatabase dbForTime = getDatabase(2);
			// The start time is wrapped in % so any StartTime containing it matches. A % or _
			// inside startTime acts as a wildcard.
			timeCursor = dbForTime.rawQuery(Query, new String[] { "%" + startTime + "%" });
			if(timeCursor.getCount()!=0)
			if(timeCursor.moveToFirst())
			{
				// Rows are ordered by StopTime descending, so this is the latest stop time. "" is
				// returned when nothing matches.
				time = timeCursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (timeCursor != null && !timeCursor.isClosed()) {
				timeCursor.close();
			}
			closeDatabase();
		}
		return time;
	}

	@Override
	public String getTestScoreSummary(String subjectCode, String userCode) {

		String testData = "";
		// Result columns, in order: best score, marks of the earliest attempt, marks of the latest
		// attempt, attempt count, then the detail ids of the earliest and latest attempts. The six
		// parameters repeat user then subject three times.
		String scoreSummaryQry="select s.TestBestScoreObtained,i2.MarksObtained, i.MarksObtained, s.TestAttemptedCount ,i2.TestScoreIndividualDetailsId,i.TestScoreIndividualDetailsId from " +
                "(select max(Marksobtained) 'TestBestScoreObtained', min(AttemptedTestDate) 'Mi', Max(AttemptedTestDate) 'Mx', count(1) 'TestAttemptedCount' from TestScoreIndividualDetails" +
                " where  StudentuserCode = ?  and ProductContentCode = ?) s  inner join " +
                "TestScoreIndividualDetails i on s.Mx = i.AttemptedTestDate and i.StudentuserCode = ?  and i.ProductContentCode = ?" +
                "  inner join TestScoreIndividualDetails i2 on i2.AttemptedTestDate = s.Mi and i2.StudentuserCode = ?" +
                "  and i2.ProductContentCode = ? ;";

		Cursor scoreSummaryCursor = null;
		
		try {
			SQLiteDatabase dbForScoreSummary = getDatabase(2);
			scoreSummaryCursor = dbForScoreSummary.rawQuery(scoreSummaryQry,
					new String[] { userCode, subjectCode, userCode, subjectCode, userCode, subjectCode });
			
			if (scoreSummaryCursor.moveToFirst()) {
				do {
					// Example: "85,60,85,3,101,117". If several attempts share the earliest or
					// latest date, the join yields several rows and the last one read wins. With
					// no attempts the joins match nothing and "" is returned.
					testData = scoreSummaryCursor.getString(0)+","+scoreSummaryCursor.getString(1)+","+scoreSummaryCursor.getString(2)+","+scoreSummaryCursor.getString(3)+","+scoreSummaryCursor.getString(4)+","+scoreSummaryCursor.getString(5);
				} while (scoreSummaryCursor.moveToNext());

				Log.d("shree", "TestData -- "+testData);
			}
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {

			if (scoreSummaryCursor != null && !scoreSummaryCursor.isClosed()) {
				scoreSummaryCursor.close();
			}
			closeDatabase();
		}
		
		return testData;
	}

	@Override
	public ArrayList<ContentItem> getContentItems(String moduleCode) {
		// Only non-deleted items of content type '07' for the module are returned. The list is
		// empty when none match or the query fails.
		String sqlQuery = "SELECT * FROM ContentStructure WHERE SubjectCode=? and ContentTypeCode='07' and IsDeleted ='0'";

		ArrayList<ContentItem> contentItemList=new ArrayList<ContentItem>();
		Cursor cursor = null;
		try {
			SQLiteDatabase tempTopicDb = getDatabase(2);
			cursor = tempTopicDb.rawQuery(sqlQuery, new String[] { moduleCode });
			if (cursor.moveToFirst()) {
				do {

					ContentItem contentItem = new ContentItem();
					contentItem.setDisplayName(cursor.getString(cursor
							.getColumnIndex("ProductContentDisplayName")));
					contentItem.setFileUrl(cursor.getString(cursor
							.getColumnIndex("ProductContentFileUrl")));
					contentItem.setContentCode(cursor.getString(cursor
							.getColumnIndex("ProductContentCode")));


					contentItemList.add(contentItem);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			closeDatabase();
		}
		return contentItemList;
	}

	@Override
	public ArrayList<Topic> getTopics(String chapterCode, String subjectCode,String productCode) {
		// Topics come back in TopicSequenceNo order, each only once even when several content rows
		// refer to it.
		String sqlQuery = "SELECT distinct c.TopicCode, c.TopicDisplayName  from ContentStructure cs "
				+ "inner join Topic c  on cs.TopicCode = c.TopicCode "
				+ "WHERE (cs.TopicCode != null or cs.TopicCode !='') "
				+ "and cs.SubjectCode=? and cs.ChapterCode=?" +
				" and c.IsDeleted ='0' order by c.TopicSequenceNo ;";

		ArrayList<Topic> topicList=new ArrayList<Topic>();
		Cursor cursor = null;
		try {
			SQLiteDatabase tempTopicDb = getDatabase(2);
			cursor = tempTopicDb.rawQuery(sqlQuery, new String[] { subjectCode, chapterCode });
			if (cursor.moveToFirst()) {
				do {

					Topic topic = new Topic();			
					topic.setTopicCode(cursor.getString(0));
					topic.setTopicName(cursor.getString(1));
					// Each topic runs two more lookups, for its contents and its sub-topics, while
					// this cursor is still open.
					topic.setContents(getModuleContents(chapterCode,topic.getTopicCode(), "", "topic",productCode));
					topic.setSubTopics(getSubTopics(topic.getTopicCode(),chapterCode,subjectCode, productCode));				

					topicList.add(topic);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// the topics read so far are returned
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return topicList;
	}

}
