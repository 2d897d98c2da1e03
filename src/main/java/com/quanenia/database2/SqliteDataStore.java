package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.database.CourseDatabaseHelper;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.ProductGroup;
import com.quanenia.model.TestPaper;
import com.quanenia.callback.DataStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentItem;
import java.util.List;
import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.quanenia.model.Subject;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestResult;
import lorritra.lorritra.AppScreen.ScheduleType;
import com.quanenia.model.AnswerSheetItem;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.UserActivity;
import java.util.Iterator;
import com.quanenia.model.ContentUpdate;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.Topic;
import com.quanenia.model.SubTopic;
import com.quanenia.model.TestResultVo;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.MarkRange;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.VideoContent;

/**
 * Singleton DataStore that reads lectures, dates and completion figures and saves tests through
 * CourseDatabaseHelper.
 */
public class SqliteDataStore implements DataStore {
	private static SqliteDataStore mCourseManagerInstance;
	final boolean debugEnabled = true;
	private final int DATABASE_OPEN_MODE_WRITABLE = 1;
	private final int DATABASE_OPEN_MODE_READABLE = 2;
	/**
	 * Number of getDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase = null;

	private CourseDatabaseHelper mCourseDBHandler;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            : context of calling class
	 * @param databaseName
	 *            : Database name
	 */
	private SqliteDataStore(Context context, String databaseName) {
		this.context = context;
		mCourseDBHandler = new CourseDatabaseHelper(
				context, databaseName);
		isDebuggable = configFlag = debugEnabled;
	}

	Context context;
	
	/**
	 * Both null and empty input return "".
	 */
	private String orEmpty(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}

	private int boolToInt(boolean value){
		return value ? 1 : 0;
	}

	/**
	 * With forceNew the shared instance is replaced, but callers that kept the old one still use
	 * it. Otherwise context and databaseName are ignored once an instance exists. The method is
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SqliteDataStore getInstance(Context context, String databaseName, boolean forceNew) {
		if(forceNew){
			mCourseManagerInstance = new SqliteDataStore(context, databaseName);
			return mCourseManagerInstance;
		}else{
			if (mCourseManagerInstance == null) {
				mCourseManagerInstance = new SqliteDataStore(context, databaseName);
			}
			return mCourseManagerInstance;
		}
	}

	/**
	 * Product type 1 reads standard lesson plans, 2 reads custom lesson plans,
	 * any other value reads both.
	 */
	private ProductGroup getLecturesForDate(String dateRepresentation,
			int productType, String subjectCode) {
		String qry = "";
		String[] args;
		// Wrapping the value in % matches it anywhere in StartTime, so "X" becomes "%X%". An empty
		// value matches every row for the subject.
		String datePattern = "%" + dateRepresentation + "%";
		if (productType == 1) {
			qry = "select t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.LectureCode, s.SubjectDisplayName,s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, l.IsEOC,  a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where StartTime LIKE ?"
					+ " and t.IsDeleted= '0' and t.SubjectCode = ? ";
			args = new String[] { datePattern, subjectCode };
		} else if (productType == 2) {
			// Custom plans have no IsEOC column, so null is selected under that name. This keeps
			// the column layout the same as the standard query for the cursor reads below.
			qry = "select t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.LectureCode, s.SubjectDisplayName,s.SubjectCode, c.LPCode , c.LPName, c.LPDisplayName , c.LPDescription, null as IsEOC,  a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join CustomLessonPlan c on t.LessonPlanCode = c.LPCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where StartTime LIKE ?"
					+ " and t.IsDeleted= '0' and t.SubjectCode = ? ";
			args = new String[] { datePattern, subjectCode };
		} else {
			qry = "select TeacherName, TeacherCode,StartTime, StopTime,LectureCode, SubjectDisplayName,SubjectCode,LessonPlanCode ,LessonPlanName, LessonPlanDisplayName , LessonPlanDesc, IsEOC,InTime, OutTime, Reason, CreatedOn, Status from (select t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.LectureCode, s.SubjectDisplayName,s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, l.IsEOC,  a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where StartTime LIKE ?"
					+ " and t.IsDeleted= '0' and t.SubjectCode = ?"
					+ " "
					+ "Union "
					+ " select t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.LectureCode, s.SubjectDisplayName,s.SubjectCode, c.LPCode , c.LPName, c.LPDisplayName , c.LPDescription, null as IsEOC,  a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join CustomLessonPlan c on t.LessonPlanCode = c.LPCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where StartTime LIKE ?"
					+ " and t.IsDeleted= '0' and t.SubjectCode = ? )";
			// The binding order must follow the placeholders: date and subject for the standard
			// branch, then date and subject for the custom branch. UNION also drops rows that are
			// identical in both branches.
			args = new String[] { datePattern, subjectCode, datePattern, subjectCode };
		}

		Log.d("shree", qry);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ProductGroup group = null;
		int totalCount = 0;
		int checkedCount = 0;
		ArrayList<LectureSchedule> listSchedule = new ArrayList<LectureSchedule>();
		try {
			db = getDatabase(DATABASE_OPEN_MODE_READABLE);
			cursor = db.rawQuery(qry, args);
			// The group is created only on the first row, so a date with no lectures returns null
			// rather than an empty group.
			if (cursor.moveToFirst()) {

				group = new ProductGroup();
				group.setGroupName(dateRepresentation);
				do {

					LectureSchedule schedule = new LectureSchedule();
					totalCount++;

					schedule.setTeacherCode(cursor.getString(cursor
							.getColumnIndex("TeacherCode")));
					schedule.setTeacherName(cursor.getString(cursor
							.getColumnIndex("TeacherName")));
					schedule.setSubjectCode(cursor.getString(cursor
							.getColumnIndex("SubjectCode")));
					schedule
							.setSubjectDisplayName(cursor.getString(cursor
									.getColumnIndex("SubjectDisplayName")));
					schedule.setStartTime(cursor.getString(cursor
							.getColumnIndex("StartTime")));
					schedule.setStopTime(cursor.getString(cursor
							.getColumnIndex("StopTime")));

					// Check In
					String checkIn = cursor.getString(cursor
							.getColumnIndex("InTime"));

					// Check Out
					String checkOut = cursor.getString(cursor
							.getColumnIndex("OutTime"));

					// Set Check In
					schedule.setInTime(checkIn);

					// Set Check Out
					schedule.setOutTime(checkOut);

					// A lecture counts as attended only when both InTime and OutTime are
					// non-empty. The left join leaves both null when there is no attendance row.
					if (!TextUtils.isEmpty(checkIn)
							&& !TextUtils.isEmpty(checkOut)) {
						checkedCount++;
					}
					// the summary shows the absence's reason as its feedback, as the lecture's own row does
					schedule.setFeedback(cursor.getString(cursor
							.getColumnIndex("Reason")));
					schedule.setCreatedOn(cursor.getString(cursor
							.getColumnIndex("CreatedOn")));

					schedule.setLectureCode(cursor.getString(cursor
							.getColumnIndex("LectureCode")));

					LessonPlan plan = new LessonPlan();
					plan.setLessonPlanCode(cursor.getString(cursor
							.getColumnIndex("LessonPlanCode")));
					plan.setLessonPlanName(cursor.getString(cursor
							.getColumnIndex("LessonPlanName")));
					plan.setLessonPlanDisplayName(cursor
							.getString(cursor
									.getColumnIndex("LessonPlanDisplayName")));
					plan.setLessonPlanDesc(cursor.getString(cursor
							.getColumnIndex("LessonPlanDesc")));
					String iseoc = cursor.getString(cursor
							.getColumnIndex("IsEOC"));
					// Boolean.parseBoolean yields true only for "true" in any letter case. A "1"
					// value and the null IsEOC of custom plans both give false.
					plan.setEoc(Boolean.parseBoolean(iseoc));
					schedule.setLessonPlanVo(plan);

					listSchedule.add(schedule);

				} while (cursor.moveToNext());

				group.setCount(totalCount);
				group.setAttendedCount(checkedCount);
				group.setItems(listSchedule);
			}
		} catch (Exception e) {
			// Exceptions are only printed. The method then returns null, or a group whose counts
			// and lecture list were never set if the failure came after the first row.
			e.printStackTrace();
		} finally {
			// The cursor is closed before closeDatabase, including after an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			closeDatabase();
		}
		return group;
	}
	
	/**
	 * The caller owns db, and this method neither opens nor closes it. Every save writes IsDeleted
	 * "0", so saving a test marks it as not deleted.
	 */
	private void saveTest(SQLiteDatabase db, TestPaper testPaper) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("TestCode", testPaper.getTestCode());
        contentValue.put("TestName", testPaper.getTestName());
        contentValue.put("TestTypeCode", testPaper.getTestTypeCode());
        contentValue.put("TestTypeName", testPaper.getTestTypeName());
        contentValue.put("TestCategoryCode",
                testPaper.getTestCategoryCode());
        contentValue.put("DifficultyLevel",
                testPaper.getDifficultyLevel());
        contentValue.put("TestDirections",
                testPaper.getTestDirections());
        contentValue.put("PaperCode", testPaper.getPaperCode());
        contentValue.put("PaperName", testPaper.getPaperName());
        contentValue.put("PaperTotalDuration",
                Integer.valueOf(testPaper.getPaperTotalDuration()));
        contentValue.put("PaperTotalQuestion",
                testPaper.getPaperTotalQuestion());
        contentValue.put("PaperTotalMarks",
                testPaper.getPaperTotalMarks());
        contentValue.put("Instructions",
                testPaper.getInstructions());
        contentValue.put("PaperQuestionCode",
                testPaper.getPaperQuestionCode());
        contentValue.put("PQMarks",
                testPaper.getPQMarks());
        contentValue.put("SubjectiveTestHtml",
                testPaper.getSubjectiveTestHtml());
        // The two solution flags are stored as the text "true" or "false", while TestUpdateStatus
        // below is stored as 1 or 0.
        contentValue.put("IsTextSolution",
                String.valueOf(testPaper.isTextSolution()));
        contentValue.put("IsAVSolution",
                String.valueOf(testPaper.isAVSolution()));
        contentValue.put("IsDeleted", "0");
        contentValue.put("TestUpdateStatus",
                Integer.valueOf(testPaper.isQuestionUpdate() ? 1 : 0));
        // The row count decides between insert and update, keyed on TestCode. CONFLICT_IGNORE
        // skips the write without error if a constraint is hit.
        if (DatabaseUtils.queryNumEntries(db, "Test", "TestCode = ?",
                new String[] { String.valueOf(testPaper.getTestCode()) }) == 0) {
            db.insertWithOnConflict("Test", null, contentValue,
                    SQLiteDatabase.CONFLICT_IGNORE);

        Log.d("san", "testCode --"+testPaper.getTestCode());
        } else {
            db.updateWithOnConflict("Test", contentValue,
                    "TestCode = ?",
                    new String[] { testPaper.getTestCode() }, SQLiteDatabase.CONFLICT_IGNORE);
        }

    }
	
	private ArrayList<ProductGroup> getLectureDates(int productType,
			String subjectCode) {
		String qry = "";
		String[] args;
		ArrayList<ProductGroup> listProductGroups = new ArrayList<ProductGroup>();

		if (productType == 1) {
			// date() cuts StartTime to its day part, turning "YYYY-MM-DD hh:mm:ss" into
			// "YYYY-MM-DD". The joins keep only days that have a lecture linked to a standard
			// lesson plan.
			qry = "select distinct date(t.StartTime) as StartTime  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where t.IsDeleted= '0' and t.SubjectCode = ? ";
			args = new String[] { subjectCode };
		} else if (productType == 2) {
			qry = "select distinct date(t.StartTime) as StartTime from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join CustomLessonPlan c on t.LessonPlanCode = c.LPCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where t.IsDeleted= '0' and t.SubjectCode = ? ";
			args = new String[] { subjectCode };
		} else {
			// Product types other than 1 and 2 list the days from both standard and custom lesson
			// plans. UNION and the outer distinct reduce these to one row per day.
			qry = "select distinct date(StartTime) as StartTime from (select distinct t.StartTime  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where  t.IsDeleted= '0' and t.SubjectCode = ?"
					+ " "
					+ "Union "
					+ " select distinct t.StartTime  from TimeTable t  inner join Subject  s on t.SubjectCode = s.SubjectCode inner join CustomLessonPlan c on t.LessonPlanCode = c.LPCode left outer join StudentLectureAttendanceDetails a on t.TimeTableId = a.LectureDetailsCode where t.IsDeleted= '0' and t.SubjectCode = ? )";
			args = new String[] { subjectCode, subjectCode };

		}

		Log.d("shree", qry);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDatabase(DATABASE_OPEN_MODE_READABLE);
			cursor = db.rawQuery(qry, args);
			if (cursor.moveToFirst()) {

				do {

					String dateRepresentation = cursor.getString(0);
					// Each date runs a second query with its own getDatabase/closeDatabase pair
					// while this cursor is still being read. The date comes from date(), so it is
					// a full day string, and getLecturesForDate wraps it in % to match every
					// StartTime on that day.
					ProductGroup listProductGroup = getLecturesForDate(
							dateRepresentation, productType, subjectCode);
					// A null group is added when a date yields no rows in getLecturesForDate or
					// its query throws.
					listProductGroups.add(listProductGroup);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			closeDatabase();
		}
		return listProductGroups;
	}
	/**
	 * Only content type 1 counts as timetable mode.
	 */
	private boolean isTimeTableMode(int contentType){
		return contentType == 1;
	}
	
	private float getChapterCompletion(String subjectCode, String chapterCode, String userCode) {
        // The first two sums count content items in two type groups. The two counts are the
        // activity rows and scored test rows joined for this user. userCode is bound twice, before
        // subjectCode and chapterCode, to match the placeholder order.
        String query = "select  SUM( CASE WHEN c.ContentTypeCode = '01'  or c.ContentTypeCode = '09'   or c.ContentTypeCode = '10'   or c.ContentTypeCode = '11' THEN 1 else 0 end) 'AV Lecture', "
                + " SUM( CASE WHEN c.ContentTypeCode = '02'  or c.ContentTypeCode = '04' or c.ContentTypeCode = '05'  or c.ContentTypeCode = '06' or c.ContentTypeCode = '12' THEN 1 else 0 end) 'EOM', "
                + " count(s.ProductContentCode) , count(t.ProductContentCode) from ContentStructure  c  "
                + " left outer join StudentContentActivitySummaryDetails s on c.ProductContentCode = s.ProductContentCode and s.studentusercode = ?"
                + " left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode  and t.TestTotalMarks is not null  and t.studentusercode = ?"
                + " where c.SubjectCode =? and c.ContentTypeCode in('01','02','04','05','06','09','10','11','12') and c.ChapterCode = ?  ";
        float completion = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = db.rawQuery(query, new String[] { userCode, userCode, subjectCode, chapterCode });
            if (cursor.moveToFirst()) {
                int avCount = cursor.getInt(0);
                int eomCount = cursor.getInt(1);
                int avCompletion = cursor.getInt(2);

                int eomCompletion = cursor.getInt(3);

                // Without content in either group the result stays 0, which avoids a division by
                // zero.
                if ((avCount + eomCount) != 0) {
                    // The cast to float must come before the division, or integer division
                    // truncates. For example, 4 AV and 6 EOM items with 3 activity rows and 2 test
                    // rows give 5 / 10 * 100 = 50.0.
                    completion = (((avCompletion + eomCompletion))
                            / (float) (avCount + eomCount)) * 100;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDatabase();
        }

        return completion;
    }
	
	private float getSubjectCompletion(String subjectCode, String userCode) {
        String query = "select  SUM(CASE WHEN c.ContentTypeCode = '01'  or c.ContentTypeCode = '09'   or c.ContentTypeCode = '10'   or c.ContentTypeCode = '11' THEN 1 else 0 end) 'AV Lecture', "
                + " SUM( CASE WHEN c.ContentTypeCode = '02'  or c.ContentTypeCode = '04' or c.ContentTypeCode = '05'  or c.ContentTypeCode = '06' or c.ContentTypeCode = '12' THEN 1 else 0 end) 'EOM', "
                + " count(s.ProductContentCode) , count(t.ProductContentCode) from ContentStructure  c  "
                + " left outer join StudentContentActivitySummaryDetails s on c.ProductContentCode = s.ProductContentCode and s.studentusercode = ?"
                + " left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode  and t.TestTotalMarks is not null  and t.studentusercode = ?"
                + " where c.SubjectCode =? and c.ContentTypeCode in('01','02','04','05','06','09','10','11','12') ";
        float completion = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = db.rawQuery(query, new String[] { userCode, userCode, subjectCode });
            if (cursor.moveToFirst()) {
                int avCount = cursor.getInt(0);
                int eomCount = cursor.getInt(1);
                int avCompletion = cursor.getInt(2);
                int eomCompletion = cursor.getInt(3);

                if ((avCount + eomCount) != 0) {
                    // Same ratio as the chapter version, over the whole subject. 5 completed of 10
                    // items gives 50.0.
                    completion = ((float) (avCompletion + eomCompletion) / (avCount + eomCount)) * 100;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDatabase();
        }

        return completion;
    }

/*
 * DataStore backed by the SQLite database from CourseDatabaseHelper. All methods share one
 * connection, counted by mOpenCounter.
 */



    /**
     * Returns one user's notes for one content item. On any error it returns the notes read so
     * far.
     */
    private ArrayList<VNote> loadNotes(String ProductContentCodes, String UserCode) {
        String selectQuery;
        ArrayList<VNote> notesList = new ArrayList<VNote>();
        // Notes in 'del' mode stay in the table but are never returned.
        selectQuery = "SELECT * FROM VNote WHERE VnoteProductContentCode = ? AND VnoteUserCode = ? AND VnoteMode <> 'del' ;";
        Log.d("DbTrace", selectQuery);

        Cursor noteCursor = null;
        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            noteCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ProductContentCodes), String.valueOf(UserCode)});
            if (noteCursor.moveToFirst()) {
                do {
                    VNote note = new VNote();
                    note.setNoteId(noteCursor.getString(noteCursor.getColumnIndex("VNoteID")));
                    note.setText(noteCursor.getString(noteCursor.getColumnIndex("VNoteText")));
                    note.setDateTime(noteCursor.getString(noteCursor.getColumnIndex("VnoteDatetime")));
                    // Seek position, position and duration are stored as text and parsed here. A
                    // null or non-numeric value throws, and the notes read before it are returned.
                    note.setSeekBarProgress(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VnoteSeekBarProgress"))));
                    note.setProductContentCode(noteCursor.getString(noteCursor.getColumnIndex("VnoteProductContentCode")));
                    note.setImportant(noteCursor.getInt(noteCursor.getColumnIndex("VnoteImportant")) == 1);
                    note.setPosition(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VnotePosition"))));
                    note.setTotalDuration(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VNoteTotalDuraton"))));
                    note.setMode(noteCursor.getString(noteCursor.getColumnIndex("VnoteMode")));
                    note.setSynced(noteCursor.getInt(noteCursor.getColumnIndex("VnoteIsSynced")) == 1);
                    notesList.add(note);
                } while (noteCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (noteCursor != null && !noteCursor.isClosed())
                noteCursor.close();
        }
        return notesList;
    }

    private ArrayList<ContentItem> loadModules(String ChapterCode, String langCode) {
        ArrayList<ContentItem> moduleList = new ArrayList<>();
        try {
            // ChapterCode is parsed as a JSON array of module objects. Malformed text yields the
            // modules read before the error, or an empty list.
            JSONArray ChapterModules = new JSONArray(ChapterCode);

                for (int y = 0; y < ChapterModules.length(); y++) {
                    ContentItem modules = new ContentItem();
                    JSONObject hobits = ChapterModules.getJSONObject(y);
                    if (lorritra.lorritra.CommonUtils.hasJsonKey(hobits, "ModuleCode")) {
                        modules.setModuleCode(hobits.getString("ModuleCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasJsonKey(hobits, "ProductContentCode")) {
                        modules.setProductContentCode(hobits.getString("ProductContentCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasJsonKey(hobits, "LocationCode")) {
                        modules.setContentLocationCode(hobits.getString("LocationCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasJsonKey(hobits, "ContentTypeCode")) {
                        modules.setContentTypeCode(hobits.getString("ContentTypeCode"));
                    }
                    // Keeps only modules whose content type equals langCode and whose status code
                    // is not "02". Only JSONException is caught below, so a module with no
                    // ContentTypeCode raises from here to the caller.
                    if(modules.getContentTypeCode().equals(langCode) && !modules.getContentStatus().equals("02")){
                        moduleList.add(modules);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleList;
    }
    @Override
    public long saveAnswerSheet(AnswerSheet answerSheet) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues insertQuery;
        long inserted = -1;
        try {
            insertQuery = new ContentValues();
            insertQuery.put("SubjPaperCorrectionSummaryId", answerSheet.getSubjPaperCorrectionSummaryId());
            insertQuery.put("AnswersheetImagePath", answerSheet.getAnswersheetImagePath());
            insertQuery.put("AnswersheetImageName", answerSheet.getAnswersheetImageName());
            insertQuery.put("CorrectionDetails", answerSheet.getCorrectionDetails());
            // Single-digit sequence numbers are padded to two characters, so 7 is stored as "07",
            // while 12 and 123 are stored unchanged.
            insertQuery.put("SheetSequenceNo", (String.valueOf(answerSheet.getSheetSequenceNo()).length() == 1) ? "0" + String.valueOf(answerSheet.getSheetSequenceNo()) : String.valueOf(answerSheet.getSheetSequenceNo()));
            insertQuery.put("SheetSequenceName", answerSheet.getSheetSequenceName());
            insertQuery.put("SubjPaperCorrectionSummaryId", answerSheet.getSubjPaperCorrectionSummaryId());
            insertQuery.put("CreatedOn", answerSheet.getCreatedOn());
            insertQuery.put("CreatedBy", answerSheet.getCreatedBy());
            insertQuery.put("ModifiedOn", answerSheet.getModifiedOn());
            insertQuery.put("ModifiedBy", answerSheet.getModifiedBy());
            insertQuery.put("IsDeleted", answerSheet.getIsDeleted());
            insertQuery.put("TestCode", answerSheet.getTestCode());
            insertQuery.put("TestTypeCode", answerSheet.getTestTypeCode());

            String tablename = null;
            String primarykey = null;

            // Type "04" writes to the EOL table and types "05" and "06" write to the EOC table.
            // Any other type writes nothing and returns -1. A null type code throws, is caught,
            // and also returns -1.
            if (answerSheet.getTestTypeCode().equalsIgnoreCase("04")) {
                tablename = "EOLSubjAnswersheetDetails";
                primarykey = "EOLSubjPaperCorrectionAnswersheetId";

            } else if (answerSheet.getTestTypeCode().equalsIgnoreCase("06") || answerSheet.getTestTypeCode().equalsIgnoreCase("05")) {
                tablename = "EOCSubAnswersheetDetails";
                primarykey = "EOCSubjPaperCorrectionAnswersheetId";
            }

            if (!TextUtils.isEmpty(tablename)) {
                String[] whereArgs = new String[]{String.valueOf(answerSheet.getAnswersheetId())};
                // A sheet flagged as deleted is removed by its id instead of stored, and -1 is
                // returned.
                if (answerSheet.getIsDeleted() == 1) {
                    database.delete(tablename, primarykey + " = ?", whereArgs);
                } else {
                    String where = primarykey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(answerSheet.getAnswersheetId()));
                    if (!isRecordExists(tablename, primarykey, where)) {
                        // Only this path sets the return value, and CONFLICT_IGNORE makes it -1 if
                        // the row collides with an existing one. An update leaves the result at
                        // -1.
                        inserted = database.insertWithOnConflict(tablename, null, insertQuery, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("DbTrace", "insertSubjectivepaper --" + String.valueOf(inserted));
                    } else {
                        database.updateWithOnConflict(tablename, insertQuery, primarykey + " = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("DbTrace", "updateSubjectivepaper --" + String.valueOf(inserted));
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {

            // Releases the reference taken by getDatabase(DATABASE_OPEN_MODE_WRITABLE) above, on every exit path including
            // exceptions.
            closeDatabase();
        }
        return inserted;
    }
    /**
     * Returns the shared connection. Mode 1 asks the helper for a writable database and mode 2 for
     * a readable one. Any other mode opens nothing and leaves mDatabase as it was.
     */
    public synchronized SQLiteDatabase getDatabase(int mode) {
        // Only the call that raises the counter from 0 to 1 opens the connection, so the mode
        // matters only then. A later writable getDatabase while a readable handle is held gets that
        // same handle. Each call must be matched by one closeDatabase, or the counter never falls
        // back to 0.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            switch (mode) {
                case DATABASE_OPEN_MODE_WRITABLE:
                    mDatabase = mCourseDBHandler.getWritableDatabase();
                    break;
                case DATABASE_OPEN_MODE_READABLE:
                    mDatabase = mCourseDBHandler.getReadableDatabase();
                    break;
            }
        }
        // This runs on every call, not only on open, so every caller gets the handle with
        // write-ahead logging turned off.
        mDatabase.disableWriteAheadLogging();
        return mDatabase;
    }

    @Override
    public String saveSubjectiveSummary(AnswerSheetBatch batchDetails) {
        // The empty string is returned if any step throws before an id is set.
        String id = "";
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues insertQuery = new ContentValues();

        try {
            insertQuery.put("TestCode", batchDetails.getTestCode());
            insertQuery.put("TestTypeCode", batchDetails.getTestTypeCode());
            insertQuery.put("StudentUserCode", batchDetails.getStudentUserCode());
            insertQuery.put("CenterCode", batchDetails.getCenterCode());
            insertQuery.put("BatchCode", batchDetails.getBatchCode());
            insertQuery.put("ProductCode", batchDetails.getProductCode());
            insertQuery.put("ProductContentCode", batchDetails.getProductContentCode());
            insertQuery.put("SubmissionDate", batchDetails.getSubmissionDate());
            insertQuery.put("CorrectionStartup", batchDetails.getCorrectionStatus());
            insertQuery.put("TotalPaperMark", batchDetails.getTotalPaperMark());
            insertQuery.put("TotalMarksScored", batchDetails.getTotalMarksScored());
            insertQuery.put("CorrectBy", batchDetails.getCorrectBy());
            insertQuery.put("CorrectionDate", batchDetails.getCorrectionDate());
            insertQuery.put("CreatedOn", batchDetails.getCreatedOn());
            insertQuery.put("CreatedBy", batchDetails.getCreatedBy());
            insertQuery.put("ModifiedOn", batchDetails.getModifiedOn());
            insertQuery.put("ModifiedBy", batchDetails.getModifiedBy());
            insertQuery.put("IsDeleted", batchDetails.getIsDeleted());

            String where = "ProductContentCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(batchDetails.getProductContentCode()))
                    + " AND StudentUserCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(batchDetails.getStudentUserCode()));
            // A summary is identified by ProductContentCode plus StudentUserCode, and a new id is
            // generated only when no such row exists.
            if (!isRecordExists("SubjectiveTestScoreSummaryDetails", "ProductContentCode", where)) {
                id = CommonUtils.buildTimestampedName(batchDetails.getStudentUserCode(), "ACT-SUBJ-SUMMERY-ID");
                insertQuery.put("SubjPaperCorrectionSummaryId", id);
                database.insertWithOnConflict("SubjectiveTestScoreSummaryDetails", null, insertQuery, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // On update the id is not regenerated. It is read back by TestCode and
                // StudentUserCode, which is a different key from the one used to find the row.
                database.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", insertQuery,
                        "ProductContentCode = ? AND StudentUserCode = ?",
                        new String[]{String.valueOf(batchDetails.getProductContentCode()), String.valueOf(batchDetails.getStudentUserCode())},
                        SQLiteDatabase.CONFLICT_IGNORE);

                // get the id here
                id = getAnswerSheetBatch(batchDetails.getTestCode(), batchDetails.getStudentUserCode()).getSubjPaperCorrectionSummaryId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return id;
    }

    @Override
    public ArrayList<LectureSchedule> getLectureSchedules(String date, int dayType) {
        String seldate = date;
        // StartTime matches if it contains the date text anywhere. An empty date gives "%%", which
        // matches every row with a non-null StartTime.
        String likeDate = "%" + seldate + "%";
        String selectQuery;
        String[] queryArgs;
        if (dayType == 1) {
             selectQuery = " select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled, " +
                            "s.SubjectDisplayName,s.SubjectName, s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, " +
                            "l.IsEOC , l.IsDeleted ,c.ChapterDisplayName " +
                            "from TimeTable t " +
                            " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode " +
                            "where StartTime LIKE ? " + "and t.IsDeleted= '0' " + " order by StartTime";
             queryArgs = new String[]{likeDate};
        }else if(dayType!= 2){
            selectQuery = "select TeacherName,TeacherCode,StartTime,StopTime,TimeTableId,IsCancelled,SubjectDisplayName,SubjectName,SubjectCode,LessonPlanCode,LessonPlanName,LessonPlanDisplayName,LessonPlanDesc,IsEOC,IsDeleted,ChapterDisplayName from" +
                    " (select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName, s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, " +
                    "l.IsEOC , l.IsDeleted ,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0' " +
                    "union " +
                    "select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName,s.SubjectCode, clp.LPCode , clp.LPName, clp.LPDisplayName , clp.LPDescription, clp.ModuleJSON , null as IsDeleted,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join CustomLessonPlan clp on t.LessonPlanCode = clp.LPCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0'  )" + " order by StartTime";
            // The union has two LIKE placeholders, so the same pattern is bound twice.
            queryArgs = new String[]{likeDate, likeDate};
        }else{
            selectQuery = "select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName,s.SubjectCode, clp.LPCode as LessonPlanCode , clp.LPName as LessonPlanName, clp.LPDisplayName as LessonPlanDisplayName , clp.LPDescription as LessonPlanDesc , clp.ModuleJSON as IsEOC, null as IsDeleted,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join CustomLessonPlan clp on t.LessonPlanCode = clp.LPCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0' " + " order by StartTime";
            queryArgs = new String[]{likeDate};
        }

        Log.d("DbTrace", selectQuery);

        ArrayList<LectureSchedule> lectureSchedules = new ArrayList<>();
        Cursor lectureCursor = null;
        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            lectureCursor = db.rawQuery(selectQuery, queryArgs);
            if (lectureCursor.moveToFirst()) {
                do {
                    LectureSchedule ls = new LectureSchedule();
                    ls.setTeacherCode(lectureCursor.getString(lectureCursor.getColumnIndex("TeacherCode")));
                    ls.setTeacherName(lectureCursor.getString(lectureCursor.getColumnIndex("TeacherName")));
                    ls.setSubjectCode(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectCode")));
                    ls.setSubjectDisplayName(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectDisplayName")));
                    ls.setSubjectName(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectName")));
                    ls.setStartTime(lectureCursor.getString(lectureCursor.getColumnIndex("StartTime")));
                    ls.setStopTime(lectureCursor.getString(lectureCursor.getColumnIndex("StopTime")));
                    ls.setLectureCode((lectureCursor.getString(lectureCursor.getColumnIndex("TimeTableId"))));
                    String isCancel = lectureCursor.getString(lectureCursor.getColumnIndex("IsCancelled"));
                    // Only the text "true", in any case, counts as cancelled. A null IsCancelled
                    // throws, which ends the loop and returns the rows read so far.
                    ls.setCancelled(isCancel.equalsIgnoreCase("true")); //Convert String to Boolean value

                    ls.setChapterName(lectureCursor.getString(lectureCursor.getColumnIndex("ChapterDisplayName")));

                    LessonPlan lp = new LessonPlan();
                    lp.setLessonPlanCode(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanCode")));
                    lp.setLessonPlanName(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanName")));
                    lp.setLessonPlanDisplayName(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanDisplayName")));
                    lp.setLessonPlanDesc(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanDesc")));

                    // For custom lesson plans the IsEOC column carries the module JSON
                    String isEocText = lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC"));
                    if (isEocText != null && !isEocText.equalsIgnoreCase("true") && !isEocText.equalsIgnoreCase("false") && isEocText.length() > 1) {
                        lp.setModuleJson(lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC")));
                        // The same module JSON is filtered twice: CLOC01 entries become primary
                        // modules and CLOC02 entries become secondary ones.
                        lp.setContentList(loadModules(lp.getModuleJson(), "CLOC01"));
                        lp.setExtraContentList(loadModules(lp.getModuleJson(), "CLOC02"));
                    } else {
                        boolean isEoc = Boolean.parseBoolean(lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC")));
                        lp.setEoc(isEoc);
                    }
                    ls.setLessonPlanVo(lp);
                    lectureSchedules.add(ls);
                } while (lectureCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lectureCursor != null && !lectureCursor.isClosed())
                lectureCursor.close();
            closeDatabase();
        }
        return lectureSchedules;
    }
    @Override
    public ArrayList<Chapter> getChapters(String examType, String ProductCode) {
        String selectQuery;
        selectQuery = "SELECT distinct c.ChapterCode, c.ChapterDisplayName, ca.Status " +
                " from ContentStructure cs inner join Chapter c  on cs.ChapterCode = c.ChapterCode " +
                " left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ? " +
                " WHERE (cs.ChapterCode != null or cs.ChapterCode !='') and cs.SubjectCode=? and c.IsDeleted ='0' order by c.ChapterSequenceNo ;";

        ArrayList<Chapter> chapterArrayList = new ArrayList<>();
        Cursor chapterCursor = null;
        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            // examType is bound to ca.UserCode and ProductCode to cs.SubjectCode, following the
            // order of the placeholders.
            chapterCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(examType), String.valueOf(ProductCode)});
            if (chapterCursor.moveToFirst()) {
                do {
                    Chapter chapter = new Chapter();
                    chapter.setChapterCode(chapterCursor.getString(0));
                    chapter.setChapterDisplayName(chapterCursor.getString(1));
                    // The LEFT JOIN gives a null Status to chapters with no activation row for
                    // this user, and those chapters are marked inactive.
                    if (TextUtils.isEmpty(chapterCursor.getString(2))) {
                        chapter.setLock(true);
                    } else {
                        chapter.setLock(!isTimeTableMode(chapterCursor.getInt(2)));
                    }
                    // Each chapter row runs further lookups while this cursor is still open.
                    chapter.setModules(getModuleContents(chapter.getChapterCode(), "", "", "chapter", examType));
                    chapter.setPercentage(getChapterCompletion(ProductCode, chapterCursor.getString(0), examType));
                    chapterArrayList.add(chapter);
                } while (chapterCursor.moveToNext());
            }
        } catch (Exception e) {
            // the partial list is returned on failure
        } finally {
            if (chapterCursor != null && !chapterCursor.isClosed())
                chapterCursor.close();
            closeDatabase();
        }
        return chapterArrayList;
    }

    @Override
    public ArrayList<ProductGroup> getTests(String userCode, String dateFrom, String dateTo, int courseMode) {
        ArrayList<ProductGroup> productGroupArrayList = new ArrayList<>();

        // -- if date parameter not null -- get lectures by date
        if (!TextUtils.isEmpty(dateFrom) && !TextUtils.isEmpty(dateTo)) {
            List<String> dates = CommonUtils.getDatesBetween(dateFrom, dateTo);
            if (dates != null && dates.size() > 0) {
                for (int i = 0; i < dates.size(); i++) {
                    ProductGroup lectureSchedule = getLecturesForDate(dates.get(i), courseMode, userCode);
                    // Dates with no lectures produce a null group and are skipped, so the list can
                    // be shorter than the range.
                    if (lectureSchedule != null)
                        productGroupArrayList.add(lectureSchedule);
                }
            }
        } else {
            productGroupArrayList = getLectureDates(courseMode, userCode);
        }
        return productGroupArrayList;
    }


/*
 * This class is implementation of the {@link DataStore} for Sqlite databases
 */
    @Override
    public ArrayList<com.quanenia.model.ModuleContent> getModuleContents(String chapterCode,
                                                                               String topicCode,
                                                                               String subtopicCode,
                                                                               String level,
                                                                               String studentUserCode)
    {
        // A null code stays null, and string concatenation then writes it into the SQL as the text
        // 'null'.
        String query = "";

        // Escape single quotes so the values cannot break out of the SQL string literals
        chapterCode = chapterCode == null ? null : chapterCode.replace("'", "''");
        topicCode = topicCode == null ? null : topicCode.replace("'", "''");
        subtopicCode = subtopicCode == null ? null : subtopicCode.replace("'", "''");
        studentUserCode = studentUserCode == null ? null : studentUserCode.replace("'", "''");

        // level must be non-null: it is dereferenced before the try block, so a null here throws
        // to the caller instead of yielding an empty list. Any value other than "subtopic",
        // "topic" or "chapter" falls through to the search query in the last branch.
        if (level.equals("subtopic"))
        {
            // The left join keeps modules the student has never opened; for them
            // ContentAccessCount is NULL. Grouping by module gives one row per module within the
            // chapter, topic and subtopic.
            query = "select distinct " +
                    "CS.ChapterCode," +
                    "cs.LessonPlanCode," +
                    "CS.TopicCode," +
                    "CS.SubTopicCode," +
                    "CS.ModuleCode," +
                    "CS.ProductContentAVChanged," +
                    "CS.ProductContentDownloadState," +
                    "CS.ProductContentVidPlayResumeWindow," +
                    "CS.ProductContentVidPlayResumePos," +
                    " M.ModuleDisplayName ," +
                    " CS.ContentTypeCode, " +
                    "sa.ContentAccessCount " +
                    "from ContentStructure CS inner join " +
                    "Module M  on CS.ModuleCode = M.ModuleCode and (CS.ModuleCode!=null or CS.ModuleCode != '') " +
                    "and CS.ChapterCode = '" + chapterCode + "'  and TopicCode= '" + topicCode + "' " +
                    "and CS.SubTopicCode = '" + subtopicCode + "' " +
                    "and cs.IsDeleted =0 and CS.ContentTypeCode in ('01','09','10','11','12') " +
                    " left join " + " StudentContentActivitySummaryDetails sa on " + "sa.ProductContentCode = CS.ProductContentCode  " + "and  sa.StudentUserCode = '" + studentUserCode + "'  " +
                    "group by CS.ChapterCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode " +
                    "order by M.ModuleSequenceNo;";

        }
        else if (level.equals("topic"))
        {
            query = "select distinct " +
                    "CS.ChapterCode," +
                    "cs.LessonPlanCode," +
                    "CS.TopicCode," +
                    "CS.SubTopicCode," +
                    "CS.ModuleCode," +
                    "CS.ProductContentAVChanged," +
                    "CS.ProductContentDownloadState," +
                    "CS.ProductContentVidPlayResumeWindow," +
                    "CS.ProductContentVidPlayResumePos," +
                    " M.ModuleDisplayName ," +
                    " CS.ContentTypeCode, " +
                    "sa.ContentAccessCount " +
                    "from ContentStructure CS inner join Module M on CS.ModuleCode = M.ModuleCode " +
                    "and (CS.ModuleCode!=null or CS.ModuleCode!='') " +
                    " and (CS.SubTopicCode is null or CS.SubTopicCode='') and CS.ChapterCode = '" + chapterCode + "' " +
                    "and TopicCode= '" + topicCode + "' and cs.IsDeleted ='0' and CS.ContentTypeCode in ('01','09','10','11','12')  " +
                    "left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode  and  sa.StudentUserCode = '" + studentUserCode + "'  " +
                    "group by CS.ChapterCode,CS.TopicCode," +
                    "CS.ModuleCode order by M.ModuleSequenceNo";


        }
        else if (level.equals("chapter"))
        {
            query = "select distinct CS.ChapterCode,cs.LessonPlanCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode,CS.ProductContentAVChanged," +
                    "CS.ProductContentDownloadState ,CS.ProductContentVidPlayResumeWindow,CS.ProductContentVidPlayResumePos," +
                    " M.ModuleDisplayName , CS.ContentTypeCode, sa.ContentAccessCount " +
                    "from ContentStructure CS inner join Module M on CS.ModuleCode = M.ModuleCode " +
                    "and (CS.TopicCode=null or CS.TopicCode='') and (CS.ModuleCode!=null or CS.ModuleCode!='') and CS.ChapterCode = '" + chapterCode + "' " +
                    "and cs.IsDeleted ='0' and CS.ContentTypeCode in ('01','09','10','11','12') " +
                    "left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode and sa.StudentUserCode = '" + studentUserCode + "'" +
                    " group by CS.ChapterCode,CS.ModuleCode order by M.ModuleSequenceNo";
        }
        else
        {
            // In this branch the parameters are used differently: chapterCode is a LIKE pattern
            // matched anywhere in the module display name, and topicCode is compared against
            // SubjectCode. Only quotes were escaped, so % and _ in chapterCode still act as
            // wildcards. Chapters with a ChapterActivation row are kept only when its Status is 0.
            query = "select distinct " +
                    "CS.ChapterCode," +
                    "cs.LessonPlanCode," +
                    "CS.TopicCode," +
                    "CS.SubTopicCode," +
                    "CS.ModuleCode," +
                    "CS.ProductContentAVChanged," +
                    "CS.ProductContentDownloadState ," +
                    "CS.ProductContentVidPlayResumeWindow," +
                    "CS.ProductContentVidPlayResumePos," +
                    " M.ModuleDisplayName, " +
                    "CS.ContentTypeCode, " +
                    "sa.ContentAccessCount " +
                    "from ContentStructure CS inner join Module M on CS.ModuleCode = M.ModuleCode " +
                    "and (CS.ModuleCode!=null or CS.ModuleCode!='') and cs.IsDeleted ='0' and M.ModuleDisplayName like '%" + chapterCode + "%'  " +
                    "and CS.SubjectCode ='" + topicCode + "' and CS.ContentTypeCode in ('01','09','10','11','12')  " +
                    "left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode  and  sa.StudentUserCode = '" + studentUserCode + "'  " +
                    "left join ChapterActivation ca on ca.ChapterCode = CS.ChapterCode where ca.ChapterCode is null or ca.Status = 0  " +
                    "group by CS.ChapterCode,CS.ModuleCode " +
                    "order by M.ModuleSequenceNo";


        }

        ArrayList<com.quanenia.model.ModuleContent> moduleContentArrayList = new ArrayList<com.quanenia.model.ModuleContent>();
        Cursor cursor = null;


        try
        {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    com.quanenia.model.ModuleContent moduleContent = new com.quanenia.model.ModuleContent();
                    moduleContent.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    moduleContent.setModuleDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));

                    String contentCount = (cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    // Null, empty or "0" counts as not accessed; any other count, such as "3",
                    // counts as accessed.
                    if (TextUtils.isEmpty(contentCount) || contentCount.equals("0"))
                    {
                        moduleContent.setCompleted(false);

                    }
                    else
                    {
                        moduleContent.setCompleted(true);
                    }

                    // The int is turned into a string and parsed back, so the value passed on is
                    // the same int getInt returned.
                    moduleContent.setNew(isTimeTableMode(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged")) + "")));
                    moduleContent.setVideoDownloadState(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")) + ""));
                    // A NULL resume position becomes 0. Any other value is parsed as a long, and a
                    // non-numeric string throws into the outer catch. Iteration then stops, and
                    // the rows already added are still returned.
                    if (cursor.isNull(cursor.getColumnIndex("ProductContentVidPlayResumePos")))
                    {
                        moduleContent.setVideoPlayedResumePosition(0l);
                    }
                    else
                    {
                        moduleContent.setVideoPlayedResumePosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    }
                    moduleContent.setVideoPlayedResumeWindow(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")) + ""));
                    moduleContent.setContentCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    moduleContentArrayList.add(moduleContent);
                }
                while (cursor.moveToNext());
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null && !cursor.isClosed() )
            {
                cursor.close();
            }
        }

        // Never null: on an empty result or any exception the list is empty or holds the rows read
        // before the failure.
        return moduleContentArrayList;
    }

    @Override
    public ArrayList<com.quanenia.model.ContentItem> getContentItems(String chapterCode,
                                                                              String ContentType,
                                                                              String moduleCode,
                                                                              String studentUserCode,
                                                                              String CenterCode,
                                                                              String BatchCode)
    {

        // Escape single quotes so the values cannot break out of the SQL string literals
        chapterCode = chapterCode == null ? null : chapterCode.replace("'", "''");
        studentUserCode = studentUserCode == null ? null : studentUserCode.replace("'", "''");
        CenterCode = CenterCode == null ? null : CenterCode.replace("'", "''");
        BatchCode = BatchCode == null ? null : BatchCode.replace("'", "''");

        // ContentType is a comma list bound as ? arguments. An empty or null ContentType gives
        // zero placeholders, so the IN list is empty and matches no content.
        String[] contentTypeArgs = TextUtils.isEmpty(ContentType) ? new String[0] : splitInList(ContentType);
        String[] queryArgs = contentTypeArgs;

        // The subquery sums TestAttemptedCount per content code for this student, center and
        // batch. TestStatus and SolutionStatus are bare columns beside sum(), so SQLite takes them
        // from one row of each group. The outer left joins keep content that has no scores or no
        // Test row.
        String query = " SELECT distinct c.*,t.TestStatus,t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount " +
                " FROM ContentStructure c  left outer join (select  ProductContentCode,TestStatus, SolutionStatus, " +
                "sum(TestAttemptedCount)  'TestAttemptedCount' from TestScoreSummaryDetails  where  StudentuserCode = '" + studentUserCode + "' " +
                "and CenterCode = '" + CenterCode + "' and BatchCode = '" + BatchCode + "' group by ProductContentCode  ) t on " +
                "c.ProductContentCode =  t.ProductContentCode  left outer join Test te on te.TestCode = c.TestCode  " +
                "WHERE c.ChapterCode='" + chapterCode + "' and c.ContentTypeCode in (" + placeholders(contentTypeArgs.length) + ")" +
                " and c.IsDeleted ='0'";

        // For "02", ContentType equals the fixed text "02", which is written directly into the SQL
        // together with a join on Module.
        if (!TextUtils.isEmpty(ContentType) && ContentType.equals("02"))
        {
            query = " SELECT distinct c.*,t.TestStatus,t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount, " +
                    "m.ModuleDisplayName  " +
                    " FROM ContentStructure c  inner join Module m on c.ModuleCode = m.ModuleCode  " +
                    "left outer join (select  ProductContentCode,TestStatus, SolutionStatus, " +
                    "sum(TestAttemptedCount)  'TestAttemptedCount' from TestScoreSummaryDetails  where  StudentuserCode = '" + studentUserCode + "' " +
                    "and CenterCode = '" + CenterCode + "' and BatchCode = '" + BatchCode + "' group by ProductContentCode  ) t on " +
                    "c.ProductContentCode =  t.ProductContentCode  left outer join Test te on te.TestCode = c.TestCode  " +
                    "WHERE c.ChapterCode='" + chapterCode + "' and c.ContentTypeCode='" + ContentType + "' and c.IsDeleted ='0'";
            // The "02" query has no ? markers, so the split arguments must not be passed. Binding
            // more arguments than placeholders makes rawQuery fail.
            queryArgs = null;
        }
        Log.d("devlog", query);
        ArrayList<com.quanenia.model.ContentItem> contentItemArrayList = new ArrayList<com.quanenia.model.ContentItem>();
        Cursor cursor = null;


        try
        {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, queryArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    com.quanenia.model.ContentItem contentItem = new com.quanenia.model.ContentItem();

                    try
                    {
                        contentItem.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                        contentItem.setIsAssessment(cursor.getString(cursor.getColumnIndex("IsAssessment")));
                        // ModuleDisplayName is selected only by the "02" query. When the column is
                        // absent, getColumnIndex returns -1 and getString throws, so the content's
                        // own display name is used instead.
                        try
                        {
                            contentItem.setProductContentDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                        }
                        catch ( Exception e )
                        {
                            contentItem.setProductContentDisplayName(cursor.getString(cursor.getColumnIndex("ProductContentDisplayName")));
                        }
                        contentItem.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                        contentItem.setContentTypeCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                        contentItem.setChapterCode(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                        contentItem.setProductContentFileUrl(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                        contentItem.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                        contentItem.setDimension2(cursor.getString(cursor.getColumnIndex("Dimension2")));
                        contentItem.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                        contentItem.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                        contentItem.setDimension3(cursor.getString(cursor.getColumnIndex("Dimension3")));
                        contentItem.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                        contentItem.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                        contentItem.setContentStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                        contentItem.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                        contentItem.setTestCategoryName(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                        contentItem.setTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                        contentItem.setTestAttemptCount(cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                        contentItem.setTotalRating(cursor.getString(cursor.getColumnIndex("ProductContentTotalRating")));

                        contentItemArrayList.add(contentItem);
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                        // One unreadable row ends the whole loop; items added before it are kept
                        // and returned.
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null && !cursor.isClosed() )
            {
                cursor.close();
            }

            // Unlike getModuleContents, this method closes the database after every call,
            // including on failure.
            closeDatabase();
        }

        return contentItemArrayList;
    }

    @Override
    public ArrayList<Subject> getSubjects(String subjectCodes,
                                          String studentUserCode,
                                          boolean isNeededCompletionStatus)
    {
        String query;
        String[] queryArgs = null;

        // Empty or null subjectCodes returns every subject; otherwise each listed code is bound as
        // a ? argument.
        if (TextUtils.isEmpty(subjectCodes))
        {
            query = "SELECT * FROM Subject;";
        }
        else
        {
            queryArgs = splitInList(subjectCodes);
            query = "SELECT * FROM Subject where SubjectCode in (" + placeholders(queryArgs.length) + ");";
        }

        ArrayList<Subject> subjectArrayList = new ArrayList<Subject>();
        Cursor cursor = null;


        try
        {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, queryArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    Subject subject = new Subject();
                    subject.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    subject.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    subject.setSubjectDisplayName(cursor.getString(cursor.getColumnIndex("SubjectDisplayName")));
                    subject.setSubjectSeqNumber(cursor.getInt(cursor.getColumnIndex("SubjectSequenceNo")) + "");
                    subject.setSubjectIconText(cursor.getString(cursor.getColumnIndex("SubjectIconText")));
                    // This default color stays only when SubjectbgColor is null or empty.
                    subject.setSubjectTextColor("#478fcc");
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("SubjectbgColor"))))
                    {
                        subject.setSubjectTextColor(cursor.getString(cursor.getColumnIndex("SubjectbgColor")));
                    }

                    if (isNeededCompletionStatus)
                    {
                        // The completion lookup runs while this cursor is still open.
                        subject.setPercentage(getSubjectCompletion(subject.getSubjectCode(), studentUserCode));
                    }

                    subject.setIsNew(cursor.getString(cursor.getColumnIndex("IsNew")));

                    subjectArrayList.add(subject);
                }
                while (cursor.moveToNext());
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null && !cursor.isClosed() )
            {
                cursor.close();
            }

            closeDatabase();
        }


        return subjectArrayList;
    }

    /**
     * Splits a comma list into plain values and trims each one. A value wrapped in single quotes
     * loses them, and doubled quotes inside become single ones. A value in double quotes only
     * loses the outer quotes. For example, "'01', '0''2',\"03\"" gives [01, 0'2, 03]. Commas
     * inside quotes are not respected: "'a,b'" gives "'a" and "b'", each left unchanged because it
     * is not fully quoted. String.split drops trailing empty parts, so "a,b," gives [a, b], while
     * "a,,b" keeps an empty middle value.
     */
    private static String[] splitInList(String list)
    {
        String[] parts = list.split(",");
        String[] values = new String[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            String value = parts[i].trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
            {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            {
                value = value.substring(1, value.length() - 1);
            }
            values[i] = value;
        }
        return values;
    }

    /**
     * Builds one ? per bind argument, separated by commas. For example, 3 gives "?,?,?" and 0
     * gives "".
     */
    private static String placeholders(int count)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }


/*
 * A DataStore on SQLite. Each public method opens the database through getDatabase and closes it
 * in its finally block, so a database handle is never kept between calls.
 */
    final boolean isDebuggable;


    /**
     * Loads content items for a lesson plan on the HOME or CLASS screen. Requested items that no
     * row matched are padded with placeholder items, so the result has the requested size.
     */
    @Override
    public ArrayList<ContentItem> getContentStructures(String lessonPlanCode, ScheduleType appScreen, String centerCode, String language, String userCode, ArrayList<ContentItem> contentStructures) {

        String query = "";
        // Values bound to the "?" placeholders of the query, in order
        ArrayList<String> queryArgs = new ArrayList<>();

        if (appScreen == ScheduleType.HOME) {
            // The code is matched with contains. "LPC" is tested before "DLP", so a code
            // containing both takes the LPC query. A code with neither leaves the query empty.
            if (lessonPlanCode.contains("LPC")) {
                query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks, m.ModuleDisplayName, test.IsTextSolution, test.IsAVSolution ,test.TestUpdateStatus from ContentStructure  c  inner join Module m on c.ModuleCode = m.ModuleCode " +
                        "left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                        "left outer join Test test on c.TestCode = test.TestCode  " +
                        "where c.LessonPlanCode = ? and ContentTypeCode in (" + "'01', '05'" + ") order by ContentTypeCode,ProductContentDisplayName;";
                queryArgs.add(lessonPlanCode);

            } else if (lessonPlanCode.contains("DLP")) {
                // The DLP queries select by the product content codes of the passed list. With a
                // null or empty list, no query is built.
                if (contentStructures != null && contentStructures.size() > 0) {
                    String pContentCodes = "";

                    // One "?" per requested item, with the code appended to queryArgs in the same
                    // order. For 3 items this gives "?,?" then "?" to make "?,?,?" with three
                    // args. The placeholder count and the argument count must stay equal.
                    for (int i = 0; i < contentStructures.size(); i++) {
                        if (i == (contentStructures.size() - 1))
                            pContentCodes = pContentCodes + "?";
                        else
                            pContentCodes = pContentCodes + "?,";
                        queryArgs.add(String.valueOf(contentStructures.get(
                                i).getProductContentCode()));
                    }

                    if (!TextUtils.isEmpty(pContentCodes)) {
                        // A left join keeps content without a module. ModuleDisplayName then falls
                        // back to the test name. The LPC home query uses an inner join and drops
                        // such rows.
                        query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks, case when m.ModuleDisplayName is null then test.testname else m.ModuleDisplayName end ModuleDisplayName, test.IsTextSolution, test.IsAVSolution, test.TestUpdateStatus from ContentStructure  c    " +
                                "left join Module m on c.ModuleCode = m.ModuleCode  " +
                                "left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                                "left outer join Test test on c.TestCode = test.TestCode  " +
                                " where  ContentTypeCode in (" + "'01', '05'" + ") and  " +
                                " c.ProductContentCode in (" + pContentCodes + ")  order by ContentTypeCode,ProductContentDisplayName";
                    }
                }
            }
        } else if (appScreen == ScheduleType.CLASS) {
            if (lessonPlanCode.contains("LPC")) {
                query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks,  test.IsTextSolution, test.IsAVSolution,test.TestUpdateStatus from ContentStructure  c " +
                        "left outer join  TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                        "left outer join Test test on c.TestCode = test.TestCode  " +
                        " where c.LessonPlanCode = ? and  ContentLocationCode = 'CLOC02'";
                queryArgs.add(lessonPlanCode);
            } else if (lessonPlanCode.contains("DLP")) {
                if (contentStructures != null && contentStructures.size() > 0) {
                    String pContentCodes = "";

                    for (int i = 0; i < contentStructures.size(); i++) {
                        if (i == (contentStructures.size() - 1))
                            pContentCodes = pContentCodes + "?";
                        else
                            pContentCodes = pContentCodes + "?,";
                        queryArgs.add(String.valueOf(contentStructures.get(i).getProductContentCode()));
                    }

                    if (!TextUtils.isEmpty(pContentCodes)) {
                        query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks,  test.IsTextSolution, test.IsAVSolution,test.TestUpdateStatus from ContentStructure  c " +
                                " left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                                "left outer join Test test on c.TestCode = test.TestCode  " +
                                " where c.ProductContentCode in (" + pContentCodes + ") and  ContentLocationCode = 'CLOC02'";
                    }
                }
            }
        }


        ArrayList<ContentItem> contentStructure = new ArrayList<>();
        Log.d("SAN", query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentItem item = new ContentItem();
                    try {
                        // CLASS queries do not select ModuleDisplayName. There getColumnIndex
                        // gives -1 and the read throws, so this catch falls back to
                        // ProductContentDisplayName. On the other screens a null module name is
                        // stored as it is.
                        item.setProductContentDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                    } catch (Exception e) {
                        item.setProductContentDisplayName(cursor.getString(cursor.getColumnIndex("ProductContentDisplayName")));
                    }

                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    item.setContentTypeCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    item.setChapterCode(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                    item.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setDimension2(
                            cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(
                            cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(
                            cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(
                            cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(
                            cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(
                            cursor.getColumnIndex("Dimension3Unit")));
                    item.setTestCategoryName(
                            cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    item.setProductContentFileUrl(
                            cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setTestAttemptCount(
                            cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                    item.setTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                    item.setIsAssessment(
                            cursor.getString(cursor.getColumnIndex("IsAssessment")));
                    item.setContentStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                    item.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                    // parseBoolean is true only for "true", ignoring case. "1" or a null column
                    // reads as false.
                    item.setSecondaryFlag(Boolean.valueOf(
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsTextSolution")))));
                    item.setPrimaryFlag(Boolean.valueOf(
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsAVSolution")))));
                    item.setQuestionUpdated(Boolean.valueOf(isTimeTableMode(cursor.getInt(
                            cursor.getColumnIndex("TestUpdateStatus")))));

                    contentStructure.add(item);

                } while (cursor.moveToNext());
            }


            // Fill up with placeholders for the requested items that were not found
            if (contentStructures.size() != contentStructure.size()) {
                int missingTest = contentStructures.size() - contentStructure.size();

                for (int i = 1; i <= missingTest; i++) {
                    ContentItem item = new ContentItem();
                    item.setProductContentCode("NotAvailable");
                    // Placeholders are marked IsAssessment "0" on HOME and "1" on any other
                    // screen.
                    item.setIsAssessment(appScreen == ScheduleType.HOME ? "0" : "1");
                    contentStructure.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return contentStructure;
    }

    @Override
    public void release() {
        closeDatabase();
    }

    @Override
    public void updateRevisionSequence(int seq, String productContentCode) {


        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues contentValues = new ContentValues();
            contentValues.put("Sequence", seq);
            // Only the Sequence column changes. String.valueOf turns a null code into the text
            // "null", which then takes part in the match.
            db.updateWithOnConflict("Revision", contentValues, "ProductContentCode = ?", new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Stores the batch total marks, then the correction details of each answer sheet in the batch.
     */
    @Override
    public void updateCorrectionDetails(AnswerSheetBatch answerSheetBatch, boolean correctByMe) {


        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues contentValues;
            contentValues = new ContentValues();

            contentValues.put("TotalMarksScored", answerSheetBatch.getTotalMarksScored());

            long result = db.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", contentValues, "SubjPaperCorrectionSummaryId = ?", new String[]{String.valueOf(answerSheetBatch.getSubjPaperCorrectionSummaryId())}, SQLiteDatabase.CONFLICT_IGNORE);
            // Answer sheets are updated only if the summary update changed at least one row. If no
            // summary row has this id, the sheets are left as they are.
            if (result > 0) {
                String tableName = "";
                if (!correctByMe) {
                    // When correctByMe is false, the table is found per sheet. A sheet present in
                    // EOLSubjAnswersheetDetails is updated there. Any other sheet, including one
                    // whose lookup failed, goes to EOCSubAnswersheetDetails.
                    for (AnswerSheet answers : answerSheetBatch.getAnswersheetList()) {

                        if (hasAnswerSheet(db, "EOLSubjAnswersheetDetails", String.valueOf(answers.getSubjAnswerSheetServerID()))) {
                            tableName = "EOLSubjAnswersheetDetails";
                        } else {
                            tableName = "EOCSubAnswersheetDetails";
                        }

                        contentValues = new ContentValues();


                        contentValues.put("CorrectionDetails", answers.getCorrectionDetails());

                        if (!tableName.isEmpty()) {
                            db.updateWithOnConflict(tableName, contentValues, "SubjAnswersheetServerId = ?", new String[]{String.valueOf(answers.getSubjAnswerSheetServerID())}, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                } else {
                    for (AnswerSheet answers : answerSheetBatch.getAnswersheetList()) {
                        contentValues = new ContentValues();
                        contentValues.put("CorrectionDetails", answers.getCorrectionDetails());

                        // Test type "04" maps to the EOL table and "05"/"06" to the EOC table. Any
                        // other code leaves tableName empty, so the sheet is skipped.
                        if (answerSheetBatch.getTestTypeCode().equalsIgnoreCase("04")) {
                            tableName = "EOLSubjAnswersheetDetails";
                        } else if (answerSheetBatch.getTestTypeCode().equalsIgnoreCase("06") || answerSheetBatch.getTestTypeCode().equalsIgnoreCase("05")) {
                            tableName = "EOCSubAnswersheetDetails";
                        }

                        if (!tableName.isEmpty()) {
                            db.updateWithOnConflict(tableName, contentValues, "SubjAnswersheetServerId = ?", new String[]{String.valueOf(answers.getSubjAnswerSheetServerID())}, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }


    /**
     * Checks whether an answer sheet row with this server id exists. The limit "1" fetches at most
     * one row. A query error counts as absent. Only the cursor is closed here; the caller keeps
     * ownership of db.
     */
    private boolean hasAnswerSheet(SQLiteDatabase db, String tableName, String serverId) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"SubjAnswersheetServerId"}, "SubjAnswersheetServerId = ?", new String[]{serverId}, null, null, null, "1");
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Stores a test attempt in one transaction: the score row, per-question rows, then a new or
     * updated summary.
     */
    @Override
    public void saveTestResult(TestPaper testPaper) {


        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            db.beginTransaction();
            db.setLockingEnabled(false);
            // One individual id links the score row and every question row of this attempt, so it
            // is built once and passed to each insert.
            String individualID = CommonUtils.buildTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST-I-ID");
            insertTestScore(testPaper, individualID, db);
            insertQuestionResults(testPaper, individualID, db);
            String[] attemptedDetails = getTestScoreSummary(testPaper.getProductContentCode(), testPaper.getStudentUserCode(), testPaper.getBatchCode(), testPaper.getCenterCode());

            if (attemptedDetails != null) {
                // Index 0 of the summary is the previous attempt count, so "2" becomes 3. Index 1
                // is the best score, where an empty string counts as 0.0. With 7.5 obtained and a
                // stored best of 6.0, the new best is 7.5. Otherwise the stored best is kept.
                int count = CommonUtils.parseIntSafe(attemptedDetails[0]) + 1;

                float bestScore = (Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]));
                bestScore = testPaper.getObtainedMarks() >
                        bestScore ? testPaper.getObtainedMarks() :
                        Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]);

                // Index 2 is kept as the previous attempt's marks only when it is not empty.
                if (!TextUtils.isEmpty(attemptedDetails[2]))
                    testPaper.setPreviousMarksObtained(Float.parseFloat(attemptedDetails[2].equals("") ? "0.0" : attemptedDetails[2]));

                updateTestScoreSummary(testPaper, String.valueOf(count), individualID, String.valueOf(bestScore), db);
            } else {
                insertTestScoreSummary(testPaper, "1", individualID, db);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful whenever it is still open, also after an
            // exception. Rows written before the failure are therefore committed, not rolled back.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Writes one result row per question of the paper into the table for its test type.
     * CONFLICT_IGNORE keeps an existing row with the same id unchanged.
     */
    public void insertQuestionResults(TestPaper testPaper, String individualID, SQLiteDatabase db) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        try {
            for (int j = 0; j < testPaper.getQuestionList().size(); j++) {


                contentValues = new ContentValues();
                String key = "";
                if (testPaper.getTestTypeCode().equalsIgnoreCase("02")) {
                    contentValues.put("EOMTestResultDetailsId",
                            CommonUtils.buildProductTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOMTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("04")) {
                    contentValues.put("EOLObjTestResultDetailsId",
                            CommonUtils.buildProductTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOLObjTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("06") || testPaper.getTestTypeCode().equalsIgnoreCase("05")) {
                    contentValues.put("EOCObjTestResultDetailsId",
                            CommonUtils.buildProductTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOCObjTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                }
                contentValues.put("StudentUserCode", testPaper.getStudentUserCode());
                contentValues.put("CenterCode", testPaper.getCenterCode());
                contentValues.put("BatchCode", testPaper.getBatchCode());
                contentValues.put("ProductCode", testPaper.getProductCode());
                contentValues.put("ProductContentCode", testPaper.getProductContentCode());
                contentValues.put("TestCode", testPaper.getTestCode());
                contentValues.put("QuestionCode", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode());
                contentValues.put("IsQuestionSkipped", String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).isSkip()));
                boolean isRightAnswered = false;

                //Check Right Question Answered or not
                isRightAnswered = String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAns()).equalsIgnoreCase(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAnswerText());

                contentValues.put("IsAnsweredCorrect", String.valueOf(isRightAnswered));

                // AttemptedAnswer is left out when it is empty or reads "null", so the column
                // keeps its default.
                if (!TextUtils.isEmpty(String.valueOf(
                        ((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAns())) &&
                        !String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAns()).equalsIgnoreCase("null")) {
                    contentValues.put("AttemptedAnswer", String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAns()));
                }

                contentValues.put("QuestionMarks", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionmarks());
                // Marking is all or nothing. A correct answer earns the full QuestionMarks and any
                // other answer earns "0".
                contentValues.put("QuestionMarksObtained", isRightAnswered ? ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionmarks() : "0");
                contentValues.put("QuestionDuration",
                        ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionDuration());
                contentValues.put("AnswerOrderSeq", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getUserAnswerOptionOrder());
                contentValues.put("AttemptedTestDate", testPaper.getTestAttemptDate());

                // Type "02" goes to EOM, "04" to EOL, and "05"/"06" to EOC. The id and key columns
                // above follow the same mapping. Any other type writes no row for that question.
                String table = "";
                if (testPaper.getTestTypeCode().equalsIgnoreCase("02")) {
                    table = "EOMTestResultDetails";
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("04")) {
                    table = "EOLObjTestResultDetails";
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("06") || testPaper.getTestTypeCode().equalsIgnoreCase("05")) {
                    table = "EOCObjTestResultDetails";
                } else {
                    continue;
                }

                db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the summary for a first attempt. First and last individual ids are the same, and the
     * first and best scores both equal the marks obtained.
     */
    public void insertTestScoreSummary(TestPaper testPaper, String attemptedCount, String individualID, SQLiteDatabase db) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        try {
            contentValues = new ContentValues();
            contentValues.put("TestScoreSummaryDetailsId", CommonUtils.buildTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST-S-ID"));
            contentValues.put("TestTypeCode", testPaper.getTestTypeCode());
            contentValues.put("StudentUserCode", testPaper.getStudentUserCode());
            contentValues.put("CenterCode", testPaper.getCenterCode());
            contentValues.put("BatchCode", testPaper.getBatchCode());
            contentValues.put("ProductCode", testPaper.getProductCode());
            contentValues.put("ProductContentCode", testPaper.getProductContentCode());
            contentValues.put("TestCode", testPaper.getTestCode());
            contentValues.put("TestActualDuration", testPaper.getPaperTotalDuration());
            contentValues.put("TestTotalAttemptedDuration", testPaper.getTestAttemptDuration());
            contentValues.put("TestTotalMarks", testPaper.getPaperTotalMarks());
            contentValues.put("TotalMarksObtained", testPaper.getObtainedMarks());
            contentValues.put("TestAttemptedCount", attemptedCount);
            contentValues.put("TestTotalQuestion", testPaper.getPaperTotalQuestion());
            contentValues.put("TotalSkipQuestionCount", String.valueOf(testPaper.getSkipQuestionCount()));
            contentValues.put("TotalRightAnswerCount", String.valueOf(testPaper.getRightAnswerCount()));
            contentValues.put("TotalWrongAnswerCount", String.valueOf(testPaper.getWrongAnswerCount()));
            contentValues.put("FirstAttemptMarksObtained", testPaper.getObtainedMarks());
            contentValues.put("LastTestScoreIndividualDetailsId", individualID);
            contentValues.put("FirstTestScoreIndividualDetailsId", individualID);
            contentValues.put("TestBestScoreObtained", testPaper.getObtainedMarks());
            contentValues.put("TimeTableId", testPaper.getTimeTableId());

            db.insertWithOnConflict("TestScoreSummaryDetails", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the one summary row matched by product content, student, batch and center.
     */
    public void updateTestScoreSummary(TestPaper testPaper, String attemptedCount, String individualID, String bestScore, SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("TestTotalAttemptedDuration", testPaper.getTestAttemptDuration());
            contentValues.put("TotalMarksObtained", testPaper.getObtainedMarks());
            contentValues.put("TestAttemptedCount", attemptedCount);
            contentValues.put("TotalSkipQuestionCount", String.valueOf(testPaper.getSkipQuestionCount()));
            contentValues.put("TotalRightAnswerCount", String.valueOf(testPaper.getRightAnswerCount()));
            contentValues.put("TotalWrongAnswerCount", String.valueOf(testPaper.getWrongAnswerCount()));
            contentValues.put("LastTestScoreIndividualDetailsId", individualID);
            contentValues.put("TestBestScoreObtained", String.valueOf(bestScore));
            contentValues.put("TimeTableId", testPaper.getTimeTableId());
            contentValues.put("BatchCode", testPaper.getBatchCode());

            // The first-attempt id is replaced only when this is recorded as attempt "1". Later
            // attempts move only the last id.
            if (attemptedCount.equalsIgnoreCase("1"))
                contentValues.put("FirstTestScoreIndividualDetailsId", individualID);


            db.updateWithOnConflict("TestScoreSummaryDetails",
                    contentValues,
                    "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ?",
                    new String[]{
                            String.valueOf(testPaper.getProductContentCode()),
                            String.valueOf(testPaper.getStudentUserCode()),
                            String.valueOf(testPaper.getBatchCode()),
                            String.valueOf(testPaper.getCenterCode())
                    }, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores a quiz attempt in one transaction: the individual score, question results, then a new
     * or updated summary.
     */
    @Override
    public void saveTestResult(TestResult testResult) {


        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        int attemptedCount;
        try {
            db.beginTransaction();
            db.setLockingEnabled(false);
            // Question results and the summary are written only when the individual score was
            // saved.
            if (saveTestScoreIndividual(testResult, db)) {
                saveQuestionResults(testResult, db);
                String[] attemptedDetails = getTestScoreSummary(testResult.getProductContentCode(), testResult.getUserCode(), testResult.getBatchCode(), testResult.getCenterCode());
                if (attemptedDetails != null) {
                    attemptedCount = CommonUtils.parseIntSafe(attemptedDetails[0]) + 1;

                    // An empty stored best counts as 0.0. The marks string is compared as a float.
                    // With "8" obtained and "6.5" stored, the best becomes 8.0.
                    float bestScore1 = (Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]));
                    float bestScore = Float.parseFloat(Float.parseFloat(testResult.getMarksObtained()) > bestScore1 ?
                            testResult.getMarksObtained() :
                            attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]);

                    saveTestScoreSummary(testResult, String.valueOf(attemptedCount), String.valueOf(bestScore), db);

                    if (!TextUtils.isEmpty(attemptedDetails[2]))
                        testResult.setMarksObtained(attemptedDetails[2].equals("") ?
                                "0.0" : attemptedDetails[2]);

                } else {
                    // With no summary yet, this attempt's marks become the best score and the
                    // count starts at "1".
                    saveTestScoreSummary(testResult, "1", testResult.getMarksObtained(), db);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful whenever it is still open, so writes made
            // before an exception are committed.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            closeDatabase();
        }
    }

/*
 * Stores test scores, attendance, ratings, revisions and activity rows in SQLite. Every insert and
 * update passes conflict algorithm 4, SQLiteDatabase.CONFLICT_IGNORE, so a constraint clash skips
 * the row silently: insertWithOnConflict then returns -1 and an update counts 0. Methods that open
 * a handle with getDatabase(DATABASE_OPEN_MODE_WRITABLE) close it in finally, except saveGamificationEvent. Exceptions are
 * printed and not rethrown.
 */

    /**
     * Test type "02", "04" or "05"/"06" picks the per-question table. Each QuestionAttempt's
     * question activity ID is matched against that table's id column, and the row is marked IsSync
     * = 1.
     */
    @Override
    public void updateTestResultSync(TestResult testResult, String testSummaryId) {
        String tableName = null;
        String primaryKeyName = null;
        long result;
        if (testResult.getTestType().equalsIgnoreCase("02")) {
            tableName = "EOMTestResultDetails";
            primaryKeyName = "EOMTestResultDetailsId";
        } else if (testResult.getTestType().equalsIgnoreCase("04")) {
            tableName = "EOLObjTestResultDetails";
            primaryKeyName = "EOLObjTestResultDetailsId";
        } else if(testResult.getTestType().equalsIgnoreCase("06") || testResult.getTestType().equalsIgnoreCase("05")) {
            tableName = "EOCObjTestResultDetails";
            primaryKeyName = "EOCObjTestResultDetailsId";
        }
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues values = new ContentValues();
            values.put("IsSync", 1);

            ArrayList<QuestionAttempt> questionAttemptList = testResult.getQuestionList();
            for (int index = 0; index < questionAttemptList.size(); index++) {
                result = database.updateWithOnConflict(tableName, values, primaryKeyName + " = ?", new String[]{String.valueOf(questionAttemptList.get(index).getQuestionActivityID())}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("update question",String.valueOf(result));
            }
            // The individual score row is marked synced with the same values.
            result = database.updateWithOnConflict("TestScoreIndividualDetails", values, "TestScoreIndividualDetailsId = ?", new String[]{String.valueOf(testResult.getTestScoreIndividualID())}, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("update individual test",String.valueOf(result));
            // testSummaryId is put into values only here, after the question and individual
            // updates, so those rows get IsSync alone. The summary row is found by its current id,
            // and its TestScoreSummaryDetailsId is rewritten to testSummaryId. With an empty
            // testSummaryId the summary row is left as it was.
            if (!TextUtils.isEmpty(testSummaryId)) {
                values.put("TestScoreSummaryDetailsId", testSummaryId);
                result = database.updateWithOnConflict("TestScoreSummaryDetails", values, "TestScoreSummaryDetailsId = ?", new String[]{String.valueOf(testResult.getTestSummeryDetailID())}, SQLiteDatabase.CONFLICT_IGNORE);

            }
            // When the summary update is skipped, this logs the individual update's count.
            Log.d("update summary test",String.valueOf(result));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Upserts the summary row keyed on ProductContentCode, StudentUserCode, BatchCode and
     * CenterCode. The insert branch fills first-attempt, last and best fields from this attempt.
     * The update branch leaves FirstAttemptMarksObtained and FirstTestScoreIndividualDetailsId
     * unchanged. TestAttemptedCount takes lastObtainedScoreId and, on update,
     * TestBestScoreObtained takes bestScoreId, so the caller supplies both. The given database is
     * not closed here.
     */
    public void saveTestScoreSummary(TestResult testResult, String lastObtainedScoreId, String bestScoreId, SQLiteDatabase database) {

        try {

            String condition = "TestScoreSummaryDetails";
            String primarykey = "TestScoreSummaryDetailsId";
            // The existence check builds quoted literals through sqlLiteral, while the matching
            // update binds the same four values as arguments.
            boolean isTestAttempted = isRecordExists(condition, primarykey, "ProductContentCode =" + sqlLiteral(testResult.getProductContentCode()) + " and StudentUserCode = " + sqlLiteral(testResult.getUserCode()) + " and BatchCode =  " + sqlLiteral(testResult.getBatchCode()) + " and CenterCode = "
                    + sqlLiteral(testResult.getCenterCode()) + ";");
            ContentValues testScoreSummaryDetails = null;
            if (!isTestAttempted) {
                testScoreSummaryDetails = new ContentValues();
                testScoreSummaryDetails.put("TestScoreSummaryDetailsId", testResult.getTestSummeryDetailID());
                testScoreSummaryDetails.put("StudentUserCode", testResult.getUserCode());
                testScoreSummaryDetails.put("CenterCode", testResult.getCenterCode());
                testScoreSummaryDetails.put("BatchCode", testResult.getBatchCode());
                testScoreSummaryDetails.put("ProductCode", testResult.getProductCode());
                testScoreSummaryDetails.put("ProductContentCode", testResult.getProductContentCode());
                testScoreSummaryDetails.put("TestCode", testResult.getTestCode());
                testScoreSummaryDetails.put("TestActualDuration", testResult.getTestActualDuration());
                testScoreSummaryDetails.put("TestTotalAttemptedDuration", testResult.getTestAttemptedDuration());
                testScoreSummaryDetails.put("TestTotalMarks", testResult.getTestTotalMarks());
                testScoreSummaryDetails.put("TotalMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("TestAttemptedCount", lastObtainedScoreId);
                testScoreSummaryDetails.put("TestTotalQuestion", testResult.getTotalQuestion());
                testScoreSummaryDetails.put("TotalSkipQuestionCount", testResult.getSkipQuestionCount());
                testScoreSummaryDetails.put("TotalRightAnswerCount", testResult.getRightAnswerCount());
                testScoreSummaryDetails.put("TotalWrongAnswerCount", testResult.getWrongAnswerCount());
                testScoreSummaryDetails.put("FirstAttemptMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("LastTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("FirstTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("TestBestScoreObtained", testResult.getMarksObtained());
                database.insertWithOnConflict("TestScoreSummaryDetails", null, testScoreSummaryDetails, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                testScoreSummaryDetails = new ContentValues();
                testScoreSummaryDetails.put("TestTotalAttemptedDuration", testResult.getTestAttemptedDuration());
                testScoreSummaryDetails.put("TotalMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("TestAttemptedCount", lastObtainedScoreId);
                testScoreSummaryDetails.put("TotalSkipQuestionCount", testResult.getSkipQuestionCount());
                testScoreSummaryDetails.put("TotalRightAnswerCount", testResult.getRightAnswerCount());
                testScoreSummaryDetails.put("TotalWrongAnswerCount", testResult.getWrongAnswerCount());
                testScoreSummaryDetails.put("LastTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("TestBestScoreObtained", bestScoreId);

                database.updateWithOnConflict("TestScoreSummaryDetails", testScoreSummaryDetails, "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ?",
                        new String[]{String.valueOf(testResult.getProductContentCode()), String.valueOf(testResult.getUserCode()), String.valueOf(testResult.getBatchCode()), String.valueOf(testResult.getCenterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Sets OutTime on every row for this lecture and student. If none exists, nothing is inserted
     * and the logged count is 0.
     */
    @Override
    public void updateLectureAttendanceOutTime(String lectureCode, String outTime, String studentUserCode) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues lectureAttendance = null;

        try {
            lectureAttendance = new ContentValues();
            lectureAttendance.put("OutTime", outTime);
            long result = database.updateWithOnConflict("StudentLectureAttendanceDetails", lectureAttendance, "LectureDetailsCode = ? and StudentUserCode = ?", new String[]{String.valueOf(lectureCode), String.valueOf(studentUserCode)}, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("shree", "updateStudentLectureAttendenceDetails --" + String.valueOf(result));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * isRatingSync is set to 0 on every call, whether the row is inserted or updated.
     */
    @Override
    public void saveContentRating(String productCode,
                                  String productContentCode, String userRating, String userCode) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues contentRating = null;
        contentRating = new ContentValues();
        contentRating.put("Rating", userRating);
        contentRating.put("isRatingSync", 0);
        try {
            // Matches on content and student only, so an existing row in any batch or center
            // receives the rating, more than one row if several match.
            if (isRecordExists("StudentContentActivitySummaryDetails",
                    "ProductContentCode",
                    "ProductContentCode = " + sqlLiteral(productContentCode)
                            + " and StudentUserCode = " + sqlLiteral(userCode) + ";")) {

                long result = database.updateWithOnConflict("StudentContentActivitySummaryDetails", contentRating, "ProductContentCode = ? and StudentUserCode = ?", new String[]{String.valueOf(productContentCode), String.valueOf(userCode)}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("shree", "update my rating --" + String.valueOf(result));

            } else {
                contentRating.put("StudentUserCode", userCode);
                // A row created here carries "0" for CenterCode and BatchCode.
                // updateUserActivity matches on batch and center as well, so it
                // finds this row only when given "0" for both.
                contentRating.put("CenterCode", "0");
                contentRating.put("BatchCode", "0");
                contentRating.put("ProductCode", productCode);
                contentRating.put("ProductContentCode", productContentCode);
                contentRating.put("StudentContentActivitySummaryId", CommonUtils.buildTimestampedName(userCode,"ACT-CONTENT-S-ID"));
                database.insertWithOnConflict("StudentContentActivitySummaryDetails", null, contentRating,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Upserts by StudentLectureAttendanceDetailsId. The update branch rewrites every column,
     * IsSync included, with the given values.
     */
    @Override
    public void insertLectureAttendance(String strStudentLectureAttendanceDetailsId, String strStudentUserCode,
                                        String strLectureDetailsCode, String strStatus, String strInTime,
                                        String strOutTime, String strReasonCode, String strReason,
                                        String strCreatedOn, String strCenterCode, String strBatchCode, int IsSync) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

                ContentValues attendanceValues = new ContentValues();
                attendanceValues.put("StudentLectureAttendanceDetailsId", strStudentLectureAttendanceDetailsId);
                attendanceValues.put("StudentUserCode", strStudentUserCode);
                attendanceValues.put("LectureDetailsCode", strLectureDetailsCode);
                attendanceValues.put("Status", strStatus);
                attendanceValues.put("InTime", strInTime);
                attendanceValues.put("OutTime", strOutTime);
                attendanceValues.put("Reason", strReason);
                attendanceValues.put("ReasonCode", strReasonCode);
                attendanceValues.put("CreatedOn", strCreatedOn);
                attendanceValues.put("CenterCode", strCenterCode);
                attendanceValues.put("BatchCode", strBatchCode);
                attendanceValues.put("IsSync", IsSync);

                if (!isRecordExists("StudentLectureAttendanceDetails", "StudentLectureAttendanceDetailsId",
                        "StudentLectureAttendanceDetailsId = " + sqlLiteral(strStudentLectureAttendanceDetailsId))) {
                    database.insertWithOnConflict("StudentLectureAttendanceDetails", null, attendanceValues, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    database.updateWithOnConflict("StudentLectureAttendanceDetails", attendanceValues, "StudentLectureAttendanceDetailsId = ?",
                            new String[]{String.valueOf(strStudentLectureAttendanceDetailsId)}, SQLiteDatabase.CONFLICT_IGNORE);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Each array holds ProductContentCode at [0] and the total rating at [1]. A shorter array
     * throws ArrayIndexOutOfBoundsException, which ends the loop, so later ratings are not
     * applied. Content codes absent from ContentStructure update nothing.
     */
    @Override
    public void updateContentRatings(ArrayList<String[]> ratings) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues startLectureAttendance = null;
        try {
            Iterator iterator = ratings.iterator();

            while (iterator.hasNext()) {
                String[] avgRating = (String[]) iterator.next();
                startLectureAttendance = new ContentValues();
                startLectureAttendance.put("ProductContentTotalRating", avgRating[1]);

                long result = database.updateWithOnConflict("ContentStructure", startLectureAttendance, "ProductContentCode = ?", new String[]{String.valueOf(avgRating[0])}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("san", "insertContentRatingDetails --" + String.valueOf(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }

    }

    /**
     * Each status array needs at least seven entries: [0] ProductContentCode, [1] TestStatus, [2]
     * SolutionStatus, [5] BatchCode, [6] CenterCode. An exception on one entry stops the remaining
     * ones.
     */
    @Override
    public void insertTestSummaryDetails(ArrayList<String[]> statusList, String studentID,
                                         String productCode) {
        Cursor cursor = null;
        SQLiteDatabase database = this.getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            String condition = "TestScoreSummaryDetails";
            String primarykey = "ProductContentCode";
            Iterator iterator = statusList.iterator();

            // The labelled nested loops amount to a single pass over statusList, left when the
            // iterator is exhausted.
            statusLoop:
            while(true) {
                while(true) {
                    if (!iterator.hasNext()) {
                        break statusLoop;
                    }

                    String[] status = (String[])iterator.next();
                    boolean isContentPresent = this.isRecordExists(condition, primarykey, "ProductContentCode = " + sqlLiteral(status[0]) + " and StudentUserCode = " + sqlLiteral(studentID) + " and CenterCode = " + sqlLiteral(status[6]) + " and BatchCode = " + sqlLiteral(status[5]));
                    long result;
                    ContentValues rowValue;
                    // An existing row only gets its two status columns changed; score columns are
                    // left untouched.
                    if (isContentPresent) {
                        rowValue = new ContentValues();
                        rowValue.put("TestStatus", status[1]);
                        rowValue.put("SolutionStatus", status[2]);
                        result = database.updateWithOnConflict("TestScoreSummaryDetails", rowValue, "ProductContentCode = ? and StudentUserCode = ? and CenterCode = ? and BatchCode = ?", new String[]{String.valueOf(status[0]), String.valueOf(studentID), String.valueOf(status[6]), String.valueOf(status[5])}, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        rowValue = new ContentValues();
                        // A new row needs the content's type and test code from ContentStructure.
                        // When the content code is not found there, the entry is skipped and no
                        // row is created.
                        String query = " SELECT ContentTypeCode,TestCode,ProductCode  FROM ContentStructure WHERE ProductContentCode = ? ";
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        cursor = database.rawQuery(query, new String[]{String.valueOf(status[0])});
                        if (cursor.moveToFirst()) {
                            rowValue.put("TestScoreSummaryDetailsId", CommonUtils.buildTimestampedName(studentID,"ACT-TEST-S-ID"));
                            rowValue.put("ProductContentCode", status[0]);
                            rowValue.put("StudentUserCode", studentID);
                            // TestTypeCode comes from the content's ContentTypeCode, while
                            // ProductCode comes from the parameter rather than the selected
                            // column.
                            rowValue.put("TestTypeCode", cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                            rowValue.put("CenterCode", status[6]);
                            rowValue.put("BatchCode", status[5]);
                            rowValue.put("ProductCode", productCode);
                            rowValue.put("TestCode", cursor.getString(cursor.getColumnIndex("TestCode")));
                            rowValue.put("TestStatus", status[1]);
                            rowValue.put("SolutionStatus", status[2]);
                            result = database.insertWithOnConflict("TestScoreSummaryDetails", null, rowValue, SQLiteDatabase.CONFLICT_IGNORE);
                            Log.d("san", "insertTestSummaryDetailsEOLEOC --" + String.valueOf(result));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            this.closeDatabase();
        }

    }

    /**
     * Upserts one revision per ProductContentCode and UserCode. Returns true even when a conflict
     * made the insert a no-op, and false only when an exception is thrown. closeDatabase in
     * finally runs before either return.
     */
    @Override
    public boolean saveRevision(RevisionContent revisionContentObj, String userCode) {
        try {
            SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

            ContentValues values = new ContentValues();
            values.put("RevisionName", revisionContentObj.getRevisionName());
            values.put("ProductContentCode", revisionContentObj.getProductContentCode());
            values.put("SubjectCode", revisionContentObj.getSubjectCode());
            values.put("UserCode", userCode);
            values.put("ThumbPath", revisionContentObj.getThumbPath());

            if (!isRecordExists("Revision", "ProductContentCode",
                    "ProductContentCode = " + sqlLiteral(revisionContentObj.getProductContentCode()) + "  AND UserCode = "
                            + sqlLiteral(userCode) + " ;")) {
                database.insertWithOnConflict("Revision", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                database.updateWithOnConflict("Revision", values,
                        "ProductContentCode = ?  AND UserCode = ?",
                        new String[]{String.valueOf(revisionContentObj.getProductContentCode()), String.valueOf(userCode)}, SQLiteDatabase.CONFLICT_IGNORE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Always returns true, including when a delete throws.
     */
    @Override
    public boolean deleteSubjectiveAnswersheets(AnswerSheetItem answerSheetItems) {
        String tableName = null;
        String primaryID = null;
        try {
            ArrayList<AnswerSheet> answerSheets = answerSheetItems.getAnswersheetList();
            Iterator iterator = answerSheets.iterator();

            AnswerSheet answerSheet;
            while (iterator.hasNext()) {
                answerSheet = (AnswerSheet) iterator.next();


                // The table is chosen from the item's test type, which is the same for every sheet
                // in the list.
                if (answerSheetItems.getTestTypeCode().equalsIgnoreCase("04")) {
                    tableName = "EOLSubjAnswersheetDetails";
                    primaryID = "EOLSubjPaperCorrectionAnswersheetId";
                }else if (answerSheetItems.getTestTypeCode().equalsIgnoreCase("06") || answerSheetItems.getTestTypeCode().equalsIgnoreCase("05")) {
                    tableName = "EOCSubAnswersheetDetails";
                    primaryID = "EOCSubjPaperCorrectionAnswersheetId";
                }
                String deleteQuery = "DELETE FROM " + tableName + " WHERE " + primaryID + " = ?";
                getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{answerSheet.getAnswersheetId()});
            }
            // The summary row is deleted only after every sheet delete has run. An exception on a
            // sheet leaves the summary row in place.
            String deleteQuery = "DELETE FROM SubjectiveTestScoreSummaryDetails WHERE SubjPaperCorrectionSummaryId = ?";
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{String.valueOf(answerSheetItems.getSubjPaperCorrectionSummaryId())});
            Log.d("shree", deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Returns false when the row was inserted or when the user or content code is empty. Returns
     * true when a row with that id already existed or an exception occurred.
     */
    @Override
    public boolean saveUserActivity(UserActivity activityDetails, int isSync) {

            if (!TextUtils.isEmpty(activityDetails.getUserCode()) && !TextUtils.isEmpty(activityDetails.getProductContentCode())) {

                boolean isEntryAllowd = true;
                SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
                try {
                    if (!isRecordExists("StudentContentActivityIndividualDetails",
                            "StudentContentActivityIndividualId",
                            "StudentContentActivityIndividualId = " + sqlLiteral(activityDetails.getUserActivityIndividualID()) + ";")) {

                        ContentValues values = new ContentValues();
                        values.put("StudentContentActivityIndividualId", activityDetails.getUserActivityIndividualID());
                        values.put("BatchCode", activityDetails.getBatchCode());
                        values.put("CenterCode", activityDetails.getCenterCode());
                        values.put("StudentUserCode", activityDetails.getUserCode());
                        values.put("ProductContentCode", activityDetails.getProductContentCode());
                        values.put("AccessDateTime", activityDetails.getAccessDate());
                        values.put("AccessDuration", activityDetails.getAccessDuration());
                        values.put("ProductCode", activityDetails.getProductCode());
                        values.put("IsSync", isSync);

                        long result = database.insertWithOnConflict("StudentContentActivityIndividualDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("shree", "insertStudentContentActivityIndividualDetails --" + String.valueOf(result));
                        // Any attempted insert clears isEntryAllowd, even one a conflict turned
                        // into a no-op.
                        isEntryAllowd = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;

                } finally {
                    closeDatabase();
                }
                return isEntryAllowd;

            } else {
                return false;
            }


    }

    /**
     * notesCount and videoNotes must not be null, since isEmpty is called on them directly. An
     * empty string leaves that column unchanged on update and unset on insert.
     */
    @Override
    public boolean updateUserActivity(UserActivity activityDetails, String notesCount, String videoNotes) {

            if (!TextUtils.isEmpty(activityDetails.getUserCode()) && !TextUtils.isEmpty(activityDetails.getProductContentCode())) {
                long result;
                SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
                try {
                    ContentValues values = new ContentValues();
                    values.put("StudentUserCode", activityDetails.getUserCode());
                    values.put("CenterCode", activityDetails.getCenterCode());
                    values.put("BatchCode", activityDetails.getBatchCode());
                    values.put("ProductCode", activityDetails.getProductCode());
                    values.put("ProductContentCode", activityDetails.getProductContentCode());
                    // LastAccessDuration is written only when a duration is present, so an empty
                    // duration keeps the stored value.
                    if (!TextUtils.isEmpty(activityDetails.getAccessDuration())) {
                        values.put("LastAccessDuration", activityDetails.getAccessDuration());
                    }
                    // notesCount is stored in ContentAccessCount.
                    if (!notesCount.isEmpty())
                        values.put("ContentAccessCount", notesCount);
                    // Every call sets ContentStatus to "R" and IsSync to 0.
                    values.put("ContentStatus", "R");
                    values.put("IsSync", 0);
                    if (!videoNotes.isEmpty())
                        values.put("VNotesData", videoNotes);

                    // Keyed on content, student, batch and center together.
                    if (!isRecordExists("StudentContentActivitySummaryDetails", "ProductContentCode",
                            "ProductContentCode = " + sqlLiteral(activityDetails.getProductContentCode())
                                    + " and StudentUserCode = " + sqlLiteral(activityDetails.getUserCode()) + " and BatchCode = " + sqlLiteral(activityDetails.getBatchCode()) + " and CenterCode = " + sqlLiteral(activityDetails.getCenterCode()) + " ")) {
                        values.put("StudentContentActivitySummaryId", CommonUtils.buildTimestampedName(activityDetails.getUserCode(),"ACT-CONTENT-S-ID"));
                        // FirstAccessDuration is set only when the row is created, with whatever
                        // duration is given, empty included.
                        values.put("FirstAccessDuration", activityDetails.getAccessDuration());
                        result = database.insertWithOnConflict("StudentContentActivitySummaryDetails", null,
                                values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {

                        result = database.updateWithOnConflict("StudentContentActivitySummaryDetails",
                                values, "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ? ",
                                new String[]{String.valueOf(activityDetails.getProductContentCode()), String.valueOf(activityDetails.getUserCode()), String.valueOf(activityDetails.getBatchCode()), String.valueOf(activityDetails.getCenterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    Log.d("shree", "manipulateStudentContentActivitySummaryDetails --" + String.valueOf(result));

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;

                } finally {
                    closeDatabase();
                }
                // True even if a conflict made the insert a no-op; only an exception returns
                // false.
                return true;
            } else {
                return false;
            }
    }

    /**
     * Writes an individual score row only when its id is new and never updates an existing one.
     * Returns true whenever the insert is attempted. The row is stored with IsSync = 1, and the
     * counts and percentage are stored as strings. The caller owns the database handle.
     */
    public boolean saveTestScoreIndividual(TestResult testResult, SQLiteDatabase database) {

        try {
            String condition = "TestScoreIndividualDetails";
            String primarykey = "TestScoreIndividualDetailsId";
            boolean isTestAttempted =  isRecordExists(condition, primarykey, "TestScoreIndividualDetailsId = " + sqlLiteral(testResult.getTestScoreIndividualID()) + ";");
            ContentValues testScoreIndividual = null;

                if (!isTestAttempted) {
                    testScoreIndividual = new ContentValues();
                    testScoreIndividual.put("TestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                    testScoreIndividual.put("ProductContentCode", testResult.getProductContentCode());
                    testScoreIndividual.put("StudentUserCode", testResult.getUserCode());
                    testScoreIndividual.put("CenterCode", testResult.getCenterCode());
                    testScoreIndividual.put("BatchCode", testResult.getBatchCode());
                    testScoreIndividual.put("ProductCode", testResult.getProductCode());
                    testScoreIndividual.put("TestCode", testResult.getTestCode());
                    testScoreIndividual.put("TestActualDuration", testResult.getTestActualDuration());
                    testScoreIndividual.put("TestAttemptedDuration", testResult.getTestAttemptedDuration());
                    testScoreIndividual.put("TestTotalMarks", testResult.getTestTotalMarks());
                    testScoreIndividual.put("MarksObtained", testResult.getMarksObtained());
                    testScoreIndividual.put("TotalQuestion", testResult.getTotalQuestion());
                    testScoreIndividual.put("SkipQuestionCount", String.valueOf(testResult.getSkipQuestionCount()));
                    testScoreIndividual.put("RightAnswerCount", String.valueOf(testResult.getRightAnswerCount()));
                    testScoreIndividual.put("WrongAnswerCount", String.valueOf(testResult.getWrongAnswerCount()));
                    testScoreIndividual.put("Percentage", String.valueOf(testResult.getPercentage()));
                    testScoreIndividual.put("AttemptedTestDate", testResult.getAttemptedTestDate());
                    testScoreIndividual.put("IsSync", 1);
                    database.insertWithOnConflict("TestScoreIndividualDetails", null, testScoreIndividual, SQLiteDatabase.CONFLICT_IGNORE);
                    return true;
                }
            return false;

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Upserts by GamificationSessionID and GamificationEventSeq. An insert yields the new row id,
     * or -1 when ignored; an update yields the affected row count. So true means a row was
     * written. The handle is not closed here.
     */
    @Override
    public boolean saveGamificationEvent(StudyEvent studyEvent) {

        ContentValues contentValues = new ContentValues();
        long result;
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        contentValues.put("GamificationProductCode", studyEvent.getProductCode());
        contentValues.put("GamificationUserCode", studyEvent.getUserCode());
        contentValues.put("GamificationChapterCode", studyEvent.getChapterCode());
        contentValues.put("GamificationCreatedDateTime", studyEvent.getCreatedDateTime());
        contentValues.put("GamificationEventName", studyEvent.getEventName());
        contentValues.put("GamificationEventSeq", studyEvent.getEventSeq());
        contentValues.put("GamificationIsSynced", boolToInt(studyEvent.isSynced()));
        // Appending "" turns each value into text; a null value becomes the string "null".
        contentValues.put("GamificationModuleCode", studyEvent.getModuleCode() + "");
        contentValues.put("GamificationProductContentCode", studyEvent.getProductContentCode());
        contentValues.put("GamificationRating", studyEvent.getRating() + "");
        contentValues.put("GamificationSessionID", studyEvent.getSessionID() + "");
        contentValues.put("GamificationSubjectCode", studyEvent.getSubjectCode() + "");
        contentValues.put("GamificationTestScore", studyEvent.getTestScore() + "");
        contentValues.put("GamificationSessionTimespent", studyEvent.getSessionTimeSpent() + "");
        contentValues.put("GamificationSessionTimespent", studyEvent.getSessionTimeSpent() + "");
        contentValues.put("GamificationEventTimespent",studyEvent.getEventTimeSpent()+"");
        contentValues.put("GamificationEventTotalTime",studyEvent.getEventTotalTime()+"");

        if (!isRecordExists("Gamification", "GamificationSessionID",
                "GamificationSessionID = " + sqlLiteral(studyEvent.getSessionID()) + "  AND GamificationEventSeq =" + sqlLiteral(studyEvent.getEventSeq()))) {
            result = database.insertWithOnConflict("Gamification", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            result = database.updateWithOnConflict("Gamification", contentValues,
                    "GamificationSessionID = ?  AND GamificationEventSeq = ?", new String[]{String.valueOf(studyEvent.getSessionID()), String.valueOf(studyEvent.getEventSeq())}, SQLiteDatabase.CONFLICT_IGNORE);

        }

        return  (result>0) ;
    }

    /**
     * Quotes a value for direct use in SQL text. sqlEscapeString wraps it in single quotes and
     * doubles any quote inside, so it's becomes 'it''s'. A null becomes the text 'null', not SQL
     * NULL, so it never matches a NULL column.
     *
     * Wraps the value in single quotes and doubles any quote inside it, so a code such as O'Neil
     * becomes 'O''Neil' in the hand-built where clauses. A null value goes through String.valueOf
     * first and becomes the text 'null'. It then matches only a row whose code is literally
     * "null".
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

/*
 * Stores course structure, video resume positions, revisions, timetables and custom lesson plans
 * in SQLite. Each write keys rows by their code column and inserts when the code is absent,
 * otherwise updates in place.
 */

    @Override
    public boolean saveContentUpdate(ContentUpdate contentUpdate) {
        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (ContentItem ci : contentUpdate.getAddContentStructure().getProductContentDetailVo()) {
                ContentValues values = new ContentValues();
                values.put("ProductContentCode", ci.getProductContentCode());
                values.put("ProductContentName", ci.getProductContentName());
                values.put("ProductContentDisplayName", ci.getProductContentDisplayName());
                values.put("ProductContentDescription", ci.getProductContentDescription());
                values.put("CourseCode", ci.getCourseCode());
                values.put("SubjectCode", ci.getSubjectCode());
                values.put("ChapterCode", ci.getChapterCode());
                values.put("TopicCode", ci.getTopicCode());
                values.put("SubTopicCode", ci.getSubTopicCode());
                values.put("ModuleCode", ci.getModuleCode());
                values.put("LessonPlanCode", ci.getLessonPlanCode());
                values.put("ContentLocationCode", ci.getContentLocationCode());
                values.put("ContentLocationName", ci.getContentLocationName());
                values.put("ContentTypeCode", ci.getContentTypeCode());
                values.put("ContentTypeName", ci.getContentTypeName());
                values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                values.put("IsAssessment", ci.getIsAssessment());
                values.put("TestCode", ci.getTestCode());
                values.put("Dimension1", ci.getDimension1());
                values.put("Dimension1Unit", ci.getDimension1Unit());
                values.put("Dimension1Value", ci.getDimension1Value());
                values.put("Dimension2", ci.getDimension2());
                values.put("Dimension2Unit", ci.getDimension2Unit());
                values.put("Dimension2Value", ci.getDimension2Value());
                values.put("Dimension3", ci.getDimension3());
                values.put("Dimension3Unit", ci.getDimension3Unit());
                values.put("Dimension3Value", ci.getDimension3Value());
                values.put("Dimension4", ci.getDimension4());
                values.put("Dimension4Unit", ci.getDimension4Unit());
                values.put("Dimension4Value", ci.getDimension4Value());
                values.put("Dimension5", ci.getDimension5());
                values.put("Dimension5Unit", ci.getDimension5Unit());
                values.put("Dimension5Value", ci.getDimension5Value());
                values.put("ModuleNo", ci.getProductContentDescription());
                values.put("ProductCode", ci.getProductCode());
                values.put("ProductName", ci.getProductName());
                values.put("TestCategoryName", ci.getTestCategoryName());
                values.put("IsStantdardTest", ci.getStandardTest());
                values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                values.put("ProductContentAVChanged", ci.isAvChanged() ? 1 : 0);
                String IsDeletedVal = "0";
                // TextUtils.isEmpty is checked first so that equalsIgnoreCase is never called on a
                // null flag. Null, "" and "false" in any case map to "0", and "true" in any case
                // maps to "1". Any other text, for example "yes", keeps the default "0".
                if (TextUtils.isEmpty(ci.getDeletedFlag()) || ci.getDeletedFlag().equalsIgnoreCase("false")) {
                    IsDeletedVal = "0";
                } else if (ci.getDeletedFlag().equalsIgnoreCase("true")) {
                    IsDeletedVal = "1";
                }
                values.put("IsDeleted", IsDeletedVal);

                // The existence check and the write are separate statements. CONFLICT_IGNORE on
                // the insert keeps a row that already holds the key from raising an error when the
                // two disagree.
                if (!isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(ci.getProductContentCode()))) {
                    // IsNew is "1" only when this call created the row. Every later add or update
                    // of the same code sets it back to "0".
                    values.put("IsNew", "1");
                    db.insertWithOnConflict("ContentStructure", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    values.put("IsNew", "0");
                    db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(ci.getProductContentCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            // The update list goes through the same insert-or-update path as the add list. An
            // update for a code not yet stored therefore creates the row, with IsNew "1".
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (ContentItem ci : contentUpdate.getUpdateContentStructure().getProductContentDetailVo()) {
                    ContentValues values = new ContentValues();
                    values.put("ProductContentCode", ci.getProductContentCode());
                    values.put("ProductContentName", ci.getProductContentName());
                    values.put("ProductContentDisplayName", ci.getProductContentDisplayName());
                    values.put("ProductContentDescription", ci.getProductContentDescription());
                    values.put("CourseCode", ci.getCourseCode());
                    values.put("SubjectCode", ci.getSubjectCode());
                    values.put("ChapterCode", ci.getChapterCode());
                    values.put("TopicCode", ci.getTopicCode());
                    values.put("SubTopicCode", ci.getSubTopicCode());
                    values.put("ModuleCode", ci.getModuleCode());
                    values.put("LessonPlanCode", ci.getLessonPlanCode());
                    values.put("ContentLocationCode", ci.getContentLocationCode());
                    values.put("ContentLocationName", ci.getContentLocationName());
                    values.put("ContentTypeCode", ci.getContentTypeCode());
                    values.put("ContentTypeName", ci.getContentTypeName());
                    values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                    values.put("IsAssessment", ci.getIsAssessment());
                    values.put("TestCode", ci.getTestCode());
                    values.put("Dimension1", ci.getDimension1());
                    values.put("Dimension1Unit", ci.getDimension1Unit());
                    values.put("Dimension1Value", ci.getDimension1Value());
                    values.put("Dimension2", ci.getDimension2());
                    values.put("Dimension2Unit", ci.getDimension2Unit());
                    values.put("Dimension2Value", ci.getDimension2Value());
                    values.put("Dimension3", ci.getDimension3());
                    values.put("Dimension3Unit", ci.getDimension3Unit());
                    values.put("Dimension3Value", ci.getDimension3Value());
                    values.put("Dimension4", ci.getDimension4());
                    values.put("Dimension4Unit", ci.getDimension4Unit());
                    values.put("Dimension4Value", ci.getDimension4Value());
                    values.put("Dimension5", ci.getDimension5());
                    values.put("Dimension5Unit", ci.getDimension5Unit());
                    values.put("Dimension5Value", ci.getDimension5Value());
                    values.put("ModuleNo", ci.getProductContentDescription());
                    values.put("ProductCode", ci.getProductCode());
                    values.put("ProductName", ci.getProductName());
                    values.put("TestCategoryName", ci.getTestCategoryName());
                    values.put("IsStantdardTest", ci.getStandardTest());
                    values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                    values.put("ProductContentAVChanged", ci.isAvChanged() ? 1 : 0);
                    String IsDeletedVal = "0";
                    if (TextUtils.isEmpty(ci.getDeletedFlag()) || ci.getDeletedFlag().equalsIgnoreCase("false")) {
                        IsDeletedVal = "0";
                    } else if (ci.getDeletedFlag().equalsIgnoreCase("true")) {
                        IsDeletedVal = "1";
                    }
                    values.put("IsDeleted", IsDeletedVal);

                    if (!isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(ci.getProductContentCode()))) {
                        values.put("IsNew", "1");
                        db.insertWithOnConflict("ContentStructure", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        values.put("IsNew", "0");
                        db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(ci.getProductContentCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            // A code that is not stored is skipped, so deleting the same code twice is harmless.
            for(String strProductContentCode : contentUpdate.getDeleteContentStructure().getProductContentDetailVo()){
                if (isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(strProductContentCode))){
                    db.delete("ContentStructure","ProductContentCode = ?", new String[]{String.valueOf(strProductContentCode)});
                }
            }



            for (Subject subject : contentUpdate.getAddContentStructure().getSubjectVo()) {
                ContentValues values = new ContentValues();
                values.put("SubjectCode", subject.getSubjectCode());
                values.put("SubjectName", subject.getSubjectName());
                values.put("SubjectDisplayName", subject.getSubjectDisplayName());
                values.put("SubjectIconText", subject.getSubjectIconText());
                values.put("SubjectbgColor", subject.getSubjectTextColor());
                // IsDeleted is always written as "0" here. Re-adding or updating a subject whose
                // row was flagged deleted clears the flag.
                values.put("IsDeleted", "0");
                if (!isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(subject.getSubjectCode()))) {
                    values.put("IsNew", "1");
                    db.insertWithOnConflict("Subject", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    values.put("IsNew", "0");
                    db.updateWithOnConflict("Subject", values, "SubjectCode = ?", new String[]{String.valueOf(subject.getSubjectCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Subject subject : contentUpdate.getUpdateContentStructure().getSubjectVo()) {
                    ContentValues values = new ContentValues();
                    values.put("SubjectCode", subject.getSubjectCode());
                    values.put("SubjectName", subject.getSubjectName());
                    values.put("SubjectDisplayName", subject.getSubjectDisplayName());
                    values.put("SubjectIconText", subject.getSubjectIconText());
                    values.put("SubjectbgColor", subject.getSubjectTextColor());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(subject.getSubjectCode()))) {
                        values.put("IsNew", "1");
                        db.insertWithOnConflict("Subject", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        values.put("IsNew", "0");
                        db.updateWithOnConflict("Subject", values, "SubjectCode = ?", new String[]{String.valueOf(subject.getSubjectCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strSubjectCode : contentUpdate.getDeleteContentStructure().getSubjectVo()){
                if (isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(strSubjectCode))){
                    db.delete("Subject","SubjectCode = ?", new String[]{String.valueOf(strSubjectCode)});
                }
            }



            // Unlike ContentStructure and Subject rows, chapter rows get no IsNew column. The same
            // holds for topic, subtopic, module and lesson plan rows below.
            for (Chapter chapter : contentUpdate.getAddContentStructure().getChapterVo()) {
                ContentValues values = new ContentValues();
                values.put("ChapterCode", chapter.getChapterCode());
                values.put("ChapterName", chapter.getChapterName());
                values.put("ChapterDisplayName", chapter.getChapterDisplayName());
                values.put("ChapterSequenceNo", chapter.getChapterSequenceNo());
                values.put("IsDeleted", "0");

                if (!isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(chapter.getChapterCode()))) {
                    db.insertWithOnConflict("Chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Chapter", values, "ChapterCode = ?", new String[]{String.valueOf(chapter.getChapterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Chapter chapter : contentUpdate.getUpdateContentStructure().getChapterVo()) {
                    ContentValues values = new ContentValues();
                    values.put("ChapterCode", chapter.getChapterCode());
                    values.put("ChapterName", chapter.getChapterName());
                    values.put("ChapterDisplayName", chapter.getChapterDisplayName());
                    values.put("ChapterSequenceNo", chapter.getChapterSequenceNo());
                    values.put("IsDeleted", "0");

                    if (!isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(chapter.getChapterCode()))) {
                        db.insertWithOnConflict("Chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Chapter", values, "ChapterCode = ?", new String[]{String.valueOf(chapter.getChapterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strChapterCode : contentUpdate.getDeleteContentStructure().getChapterVo()){
                if (isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(strChapterCode))){
                    db.delete("Chapter","ChapterCode = ?", new String[]{String.valueOf(strChapterCode)});
                }
            }



            for (Topic topic : contentUpdate.getAddContentStructure().getTopicVo()) {
                ContentValues values = new ContentValues();
                values.put("TopicCode", topic.getTopicCode());
                values.put("TopicName", topic.getTopicName());
                values.put("TopicDisplayName", topic.getTopicDisplayName());
                values.put("TopicSequenceNo", topic.getTopicSeqNum());
                values.put("IsDeleted", "0");
                if (!isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(topic.getTopicCode()))) {
                    db.insertWithOnConflict("Topic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Topic", values, "TopicCode = ?", new String[]{String.valueOf(topic.getTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Topic topic : contentUpdate.getUpdateContentStructure().getTopicVo()) {
                    ContentValues values = new ContentValues();
                    values.put("TopicCode", topic.getTopicCode());
                    values.put("TopicName", topic.getTopicName());
                    values.put("TopicDisplayName", topic.getTopicDisplayName());
                    values.put("TopicSequenceNo", topic.getTopicSeqNum());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(topic.getTopicCode()))) {
                        db.insertWithOnConflict("Topic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Topic", values, "TopicCode = ?", new String[]{String.valueOf(topic.getTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strTopicCode : contentUpdate.getDeleteContentStructure().getTopicVo()){
                if (isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(strTopicCode))){
                    db.delete("Topic","TopicCode = ?", new String[]{String.valueOf(strTopicCode)});
                }
            }



            for (SubTopic stpc : contentUpdate.getAddContentStructure().getSubTopicVo()) {
                ContentValues values = new ContentValues();
                values.put("SubTopicCode", stpc.getSubTopicCode());
                values.put("SubTopicName", stpc.getSubTopicName());
                values.put("SubTopicDisplayName", stpc.getSubTopicDisplayName());
                values.put("SubTopicSequenceNo", stpc.getSubTopicSeqNum());
                values.put("IsDeleted", "0");
                if (!isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(stpc.getSubTopicCode()))) {
                    db.insertWithOnConflict("SubTopic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("SubTopic", values, "SubTopicCode = ?", new String[]{String.valueOf(stpc.getSubTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (SubTopic stpc : contentUpdate.getUpdateContentStructure().getSubTopicVo()) {
                    ContentValues values = new ContentValues();
                    values.put("SubTopicCode", stpc.getSubTopicCode());
                    values.put("SubTopicName", stpc.getSubTopicName());
                    values.put("SubTopicDisplayName", stpc.getSubTopicDisplayName());
                    values.put("SubTopicSequenceNo", stpc.getSubTopicSeqNum());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(stpc.getSubTopicCode()))) {
                        db.insertWithOnConflict("SubTopic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("SubTopic", values, "SubTopicCode = ?", new String[]{String.valueOf(stpc.getSubTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strSubTopicCode : contentUpdate.getDeleteContentStructure().getSubTopicVo()){
                if (isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(strSubTopicCode))){
                    db.delete("SubTopic","SubTopicCode = ?", new String[]{String.valueOf(strSubTopicCode)});
                }
            }




            for (ModuleContent module : contentUpdate.getAddContentStructure().getModuleVo()) {
                ContentValues values = new ContentValues();
                values.put("ModuleCode", module.getModuleCode());
                values.put("ModuleName", module.getModuleName());
                values.put("ModuleDisplayName", module.getModuleDisplayName());
                values.put("ModuleDesc", module.getModuleDesc());
                values.put("ModuleSequenceNo", module.getModuleSeqNum());
                values.put("IsDeleted", "0");

                if (!isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(module.getModuleCode()))) {
                    db.insertWithOnConflict("Module", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Module", values, "ModuleCode = ?", new String[]{String.valueOf(module.getModuleCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (ModuleContent module : contentUpdate.getUpdateContentStructure().getModuleVo()) {
                    ContentValues values = new ContentValues();
                    values.put("ModuleCode", module.getModuleCode());
                    values.put("ModuleName", module.getModuleName());
                    values.put("ModuleDisplayName", module.getModuleDisplayName());
                    values.put("ModuleDesc", module.getModuleDesc());
                    values.put("ModuleSequenceNo", module.getModuleSeqNum());
                    values.put("IsDeleted", "0");

                    if (!isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(module.getModuleCode()))) {
                        db.insertWithOnConflict("Module", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Module", values, "ModuleCode = ?", new String[]{String.valueOf(module.getModuleCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strModuleCode : contentUpdate.getDeleteContentStructure().getModuleVo()){
                if (isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(strModuleCode))){
                    db.delete("Module","ModuleCode = ?", new String[]{String.valueOf(strModuleCode)});
                }
            }




            for (LessonPlan lessonPlan : contentUpdate.getAddContentStructure().getLessonPlanVo()) {
                ContentValues values = new ContentValues();
                values.put("LessonPlanCode", lessonPlan.getLessonPlanCode());
                values.put("LessonPlanName", lessonPlan.getLessonPlanName());
                values.put("LessonPlanDisplayName", lessonPlan.getLessonPlanDisplayName());
                values.put("LessonPlanDesc", lessonPlan.getLessonPlanDesc());
                // IsEOC is stored as the string form of whatever getIsEOC returns.
                values.put("IsEOC", String.valueOf(lessonPlan.isEoc()));
                values.put("IsDeleted", "0");


                // Lesson plans from the course structure go to LESSONPLAN keyed by LessonPlanCode.
                // Lesson plans passed to saveLectureSchedules go to CustomLessonPlan keyed
                // by LPCode instead.
                if (!isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(lessonPlan.getLessonPlanCode()))) {
                    db.insertWithOnConflict("LESSONPLAN", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("LESSONPLAN", values, "LessonPlanCode = ?", new String[]{String.valueOf(lessonPlan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (LessonPlan lessonPlan : contentUpdate.getUpdateContentStructure().getLessonPlanVo()) {
                    ContentValues values = new ContentValues();
                    values.put("LessonPlanCode", lessonPlan.getLessonPlanCode());
                    values.put("LessonPlanName", lessonPlan.getLessonPlanName());
                    values.put("LessonPlanDisplayName", lessonPlan.getLessonPlanDisplayName());
                    values.put("LessonPlanDesc", lessonPlan.getLessonPlanDesc());
                    values.put("IsEOC", String.valueOf(lessonPlan.isEoc()));
                    values.put("IsDeleted", "0");


                    if (!isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(lessonPlan.getLessonPlanCode()))) {
                        db.insertWithOnConflict("LESSONPLAN", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("LESSONPLAN", values, "LessonPlanCode = ?", new String[]{String.valueOf(lessonPlan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strLessonPlanCode : contentUpdate.getDeleteContentStructure().getLessonPlanVo()){
                if (isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(strLessonPlanCode))){
                    db.delete("LESSONPLAN","LessonPlanCode = ?", new String[]{String.valueOf(strLessonPlanCode)});
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success path and the failure path, so the handle from getDatabase
            // is not used after this method returns.
            closeDatabase();
        }
        return true;
    }


    /**
     * @return <code>true</code> if Contentstructure is stored else <code>false</code>.
     */
    @Override
    public boolean hasContentStructure(String strProductCode) {
        // True when at least one ContentStructure row has a SubjectCode other than ''. A NULL
        // SubjectCode does not count, because NULL != '' is not true in SQL. The check looks at
        // all stored rows, whatever strProductCode holds.
        return isRecordExists("ContentStructure", "SubjectCode", "SubjectCode !=''");
    }

    @Override
    public boolean saveVideoResumePosition(String productContentCode, long position, int window) {

        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

            ContentValues values = new ContentValues();
            // The position is stored as its decimal text, for example 125000 becomes "125000".
            // Readers must parse it back to a long.
            values.put("ProductContentVidPlayResumePos", position + "");
            values.put("ProductContentVidPlayResumeWindow", window);

            // Only an existing content row is updated. If no row has this code, nothing is written
            // and the method still returns true.
            db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;

    }

    /**
     * Returns true when the Revision table holds at least one row for the code. A parse failure or
     * a query failure gives false. Pass false for isAutoCloseDB to keep the database open for
     * further queries by the caller. The cursor is closed either way.
     */
    public boolean checkRevisionExists(String productContentCode, boolean isAutoCloseDB) {
        String query = "SELECT COUNT(ProductContentCode) FROM Revision WHERE ProductContentCode = ?;";
        Log.d("SAN", "isRevisionExists-->" + query);
        Cursor c = null;
        try {
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(productContentCode)});
            // COUNT always yields exactly one row, so the loop body runs once.
            if (c.moveToFirst()) {
                do {
                    int countVal = 0;
                    try {
                        // The count is read as text and parsed. If it cannot be parsed, the method
                        // answers false rather than throwing.
                        countVal = Integer.parseInt(c.getString(0));
                    } catch (Exception e) {
                        // This return still passes through the finally block, so the cursor is
                        // closed and the database is closed when asked.
                        return false;
                    }

                    if (countVal > 0) {
                        return true;
                    }
                } while (c.moveToNext());
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (isAutoCloseDB) closeDatabase();
        }

        return false;
    }

    @Override
    public boolean saveLectureSchedules(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> lessonPlans) {

        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (LectureSchedule schedule : lectureSchedules) {
                ContentValues values = new ContentValues();
                values.put("TimeTableId", schedule.getLectureCode());
                values.put("ChapterCode", schedule.getChapterCode());
                values.put("StartTime", schedule.getStartTime());
                values.put("StopTime", schedule.getStopTime());
                values.put("SubjectCode", schedule.getSubjectCode());
                values.put("TopicCode", schedule.getTopicCode());
                values.put("TeacherCode", schedule.getTeacherCode());
                values.put("TeacherName", schedule.getTeacherName());
                // Every schedule must carry a lesson plan. A null one throws here and ends the
                // save for this and all later schedules.
                values.put("LessonPlanCode", schedule.getLessonPlanVo().getLessonPlanCode());
                values.put("SubTopicCode", schedule.getSubTopicCode());
                // IsCancelled is stored as the text "true" or "false". IsDeleted is stored as "0".
                // Queries on these two columns must compare against these different forms.
                values.put("IsCancelled", schedule.isCancelled() ? "true" : "false");
                values.put("IsDeleted", "0");

                // TimeTableId is the key. A schedule seen again overwrites its stored start time,
                // stop time, teacher and cancel state.
                if (!isRecordExists("TimeTable", "TimeTableId", "TimeTableId = " + sqlLiteral(schedule.getLectureCode()))) {
                    long val = db.insertWithOnConflict("TimeTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    val = val < 0 ? -1 : val == 0 ? 0 : 1;
                } else {
                    db.updateWithOnConflict("TimeTable", values, "TimeTableId = ?", new String[]{String.valueOf(schedule.getLectureCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            if (lessonPlans.size() > 0) {
                for (LessonPlan plan : lessonPlans) {
                    ContentValues values = new ContentValues();
                    values.put("LPCode", plan.getLessonPlanCode());
                    values.put("LPName", plan.getLessonPlanName());
                    values.put("LPDisplayName", plan.getLessonPlanDisplayName());
                    values.put("LPDescription", plan.getLessonPlanDesc());
                    values.put("ModuleJSON", plan.getModuleJson());

                    // Custom lesson plans are keyed by LPCode. ModuleJSON is stored as given and
                    // replaced whole on update.
                    if (!isRecordExists("CustomLessonPlan", "LPCode", "LPCode = " + sqlLiteral(plan.getLessonPlanCode()))) {
                        long val = db.insertWithOnConflict("CustomLessonPlan", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        val = val < 0 ? -1 : val == 0 ? 0 : 1;
                    } else {
                        db.updateWithOnConflict("CustomLessonPlan", values, "LPCode = ?", new String[]{String.valueOf(plan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }



	

	@Override
	public boolean saveVNote(VNote vnote, String currentUser,String productCode) {

		ContentValues cvValues = new ContentValues(); 
		SQLiteDatabase writableDb = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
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

		testPaper.setQuestionFirstAttemptList(testQuestions);
		testPaper.setQuestionLastAttemptList(testAttempquestions);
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
				SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
				cursor = db.rawQuery(Query, null);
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
			SQLiteDatabase dbForTime = getDatabase(DATABASE_OPEN_MODE_READABLE);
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
			SQLiteDatabase dbForScoreSummary = getDatabase(DATABASE_OPEN_MODE_READABLE);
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
			SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
			cursor = db.rawQuery(sqlQuery, new String[] { moduleCode });
			if (cursor.moveToFirst()) {
				do {

					ContentItem contentItem = new ContentItem();
					contentItem.setProductContentDisplayName(cursor.getString(cursor
							.getColumnIndex("ProductContentDisplayName")));
					contentItem.setProductContentFileUrl(cursor.getString(cursor
							.getColumnIndex("ProductContentFileUrl")));
					contentItem.setProductContentCode(cursor.getString(cursor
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
			SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);
			cursor = db.rawQuery(sqlQuery, new String[] { subjectCode, chapterCode });
			if (cursor.moveToFirst()) {
				do {

					Topic topic = new Topic();			
					topic.setTopicCode(cursor.getString(0));
					topic.setTopicDisplayName(cursor.getString(1));
					// Each topic runs two more lookups, for its contents and its sub-topics, while
					// this cursor is still open.
					topic.setModules(getModuleContents(chapterCode,topic.getTopicCode(), "", "topic",productCode));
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




	/**
	 * Module activity joined with the test scores of one chapter; when a start or end date
	 * is given, only entries inside that range are taken.
	 */
	@Override
	public ArrayList<TestResultVo> getTestResults(String subjectCode,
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
			cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, args);
			if(cursor.moveToFirst()){
			do {
				
				TestResultVo resultVo = new TestResultVo();
				resultVo.setModuleName(cursor.getString(1));
				resultVo.setModuleCode(cursor.getString(0));
				resultVo.setAVLectureCount(cursor.getString(2));
				resultVo.setObtainedMarks(cursor.getString(3));
				resultVo.setTotalMarks(cursor.getString(4));
				resultVo.setTestName(cursor.getString(7));
				resultVo.setTestCode(cursor.getString(8));
				resultVo.setTestCategoryName(cursor.getString(6));
				resultVo.setTestSolutionStatus(cursor.getString(9));
				resultVo.setAvDate(cursor.getString(10));
				resultVo.setTestDate(cursor.getString(11));
				if(!TextUtils.isEmpty(resultVo.getTotalMarks()) && !TextUtils.isEmpty(resultVo.getObtainedMarks())){
				resultVo.setActvityPercentage(String.format("%.1f", Float.parseFloat((TextUtils.isEmpty(resultVo.getObtainedMarks()) ? "0" : resultVo.getObtainedMarks())) / Float.parseFloat(resultVo.getTotalMarks()) * 100)+"%");
				}else{
				resultVo.setActvityPercentage("");
				}
				resultVo.setContentTypeCode(cursor.getString(5));
				if(!TextUtils.isEmpty((resultVo.getAVLectureCount())) || !TextUtils.isEmpty(resultVo.getObtainedMarks()) )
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
	public void saveTestPaper(TestPaper paper) {
		SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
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

                } else if (result.getTestType().equalsIgnoreCase("05") || result.getTestType().equalsIgnoreCase("06")) {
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
                contentValues.put("IsQuestionSkipped", String.valueOf(qa.isSkip()));
                contentValues.put("IsAnsweredCorrect", String.valueOf(qa.isAnswerCorrect()));
                contentValues.put("AttemptedAnswer", qa.getAttemptedAns());
                contentValues.put("QuestionMarks", result.getQuestionList().get(i).getRightAns());
                contentValues.put("QuestionMarksObtained", qa.getQuestionMarksObtained());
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
                else if (result.getTestType().equalsIgnoreCase("05") || result.getTestType().equalsIgnoreCase("06")){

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
		SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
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
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            for (Chapter chapter : list)
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("UserCode",userCode);
                contentValues.put("ProductCode",productCode);
                contentValues.put("ChapterCode",chapter.getChapterCode());
                contentValues.put("Status",boolToInt(!chapter.isLock()));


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


/*
 * SQLite-backed DataStore. Every method opens the database through getDatabase and calls
 * closeDatabase in its finally block, so no handle is held between calls. Writes use
 * getDatabase(DATABASE_OPEN_MODE_WRITABLE) and reads use getDatabase(DATABASE_OPEN_MODE_READABLE).
 */
    final boolean configFlag;

    // ── DataStore interface ──────────────────────────────────────────

    @Override
    public void saveQuestionAttempts(ArrayList<QuestionAttempt> questions) {

        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (QuestionAttempt question : questions) {
                ContentValues values = new ContentValues();
                values.put("QuestionCode", question.getQuestionCode());
                values.put("QuestionType", question.getQuestionType());
                values.put("QuestionText", question.getQuestionText());
                values.put("Option1", question.getOption1());
                values.put("Option2", question.getOption2());
                values.put("Option3", question.getOption3());
                values.put("Option4", question.getOption4());
                values.put("Option5", question.getOption5());
                values.put("Option6", question.getOption6());
                values.put("RightAns", question.getRightAns());
                values.put("WrongAns", question.getWrongAns());
                values.put("SkipMarks", question.getSkipMarks());
                values.put("IsTextualExpl", question.isTextualExpl());
                values.put("IsAVExpl", question.isAVExpl());
                values.put("AnswerText", question.getAnswerText());
                values.put("Explanation", question.getExplanation());
                values.put("ProductContentCodeAV", question.getProductContentCodeAV());
                values.put("ProductContentCodeTAT", question.getProductContentCodeTAT());
                values.put("StartTime", question.getStartTime());
                values.put("EndTime", question.getEndTime());
                values.put("ParagraphText", question.getParagraphText());
                values.put("Instructions", question.getInstructions());
                values.put("MatchA", question.getMatchA());
                values.put("MatchB", question.getMatchB());
                values.put("MatchC", question.getMatchC());

                // isRecordExists takes a raw where clause, so the code is quoted with
                // sqlEscapeString here, while the update below binds it as an argument instead.
                // String.valueOf turns a null code into the text "null", which is then matched as
                // that literal.
                if (!isRecordExists("Question", "QuestionCode",
                        "QuestionCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(question.getQuestionCode())))) {
                    // With CONFLICT_IGNORE, a constraint clash skips the row and r is -1 instead
                    // of a row id; no exception is raised.
                    long r = db.insertWithOnConflict("Question", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    Log.d("san", "questiontdate --" + String.valueOf(r));
                } else {
                    // A conflicting update is likewise ignored and leaves the stored row
                    // unchanged.
                    db.updateWithOnConflict("Question", values,
                            "QuestionCode = ?", new String[]{String.valueOf(question.getQuestionCode())},
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

        } catch (Exception e) {
            // There is no transaction around the loop. A failure partway through keeps the
            // questions already written and skips the rest.
            e.printStackTrace();
        } finally {
            closeDatabase();
        }


    }

    @Override
    public ArrayList<UserActivity> getUnsyncedActivities(String profileId, String refId) {

        Cursor cur = null;
        ArrayList<UserActivity> userActivityArrayList = new ArrayList<>();
        String query = "";
        String[] args;
        // The left outer join can return one row per matching summary row, so an individual record
        // may appear more than once. The cast drops rows whose duration is 10000 or more.
        query = "select i.*, s.StudentContentActivitySummaryId from " +
                "StudentContentActivityIndividualDetails i left outer join StudentContentActivitySummaryDetails s " +
                " on i.ProductContentCode = s.ProductContentCode where i.IsSync = 0 and i.StudentUserCode = ?" +
                " and i.ProductContentCode = ? and cast(i.Accessduration  as number)<10000;";
        // String.valueOf stops a null id from becoming a null bind argument, which rawQuery
        // rejects. A null id is matched as the text "null".
        args = new String[]{String.valueOf(profileId), String.valueOf(refId)};

        // With no refId (null or empty), activities for all content are read. The correlated
        // subquery yields at most one summary id per row.
        if (TextUtils.isEmpty(refId)) {
            query = "select i.*,(select StudentContentActivitySummaryId FROM StudentContentActivitySummaryDetails where StudentContentActivitySummaryDetails.productContentCode = i.productContentCode) " +
                    "from StudentContentActivityIndividualDetails i where i.IsSync = 0 and i.StudentUserCode = ? and cast(i.Accessduration  as number)<10000;";
            args = new String[]{String.valueOf(profileId)};
        }
        Log.d("shree", query);

        try {
            cur = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, args);
            if (cur.moveToFirst()) {
                do {
                    UserActivity userActivity = new UserActivity();
                    userActivity.setUserActivityIndividualID(cur.getString(cur.getColumnIndex("StudentContentActivityIndividualId")));
                    userActivity.setUserCode(cur.getString(cur.getColumnIndex("StudentUserCode")));
                    userActivity.setCenterCode(cur.getString(cur.getColumnIndex("CenterCode")));
                    userActivity.setBatchCode(cur.getString(cur.getColumnIndex("BatchCode")));
                    userActivity.setProductCode(cur.getString(cur.getColumnIndex("ProductCode")));
                    userActivity.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    userActivity.setAccessDate(cur.getString(cur.getColumnIndex("AccessDateTime")));
                    String accessDuration = cur.getString(cur.getColumnIndex("AccessDuration"));
                    userActivity.setAccessDuration(cur.getString(cur.getColumnIndex("AccessDuration")));
                    // The summary id is read by position because the subquery column has no alias.
                    // This depends on the individual table having exactly nine columns, at indices
                    // 0 to 8.
                    userActivity.setUSerActivitySummeryID(cur.getString(9));
                    // Rows with an empty or "0" duration are mapped but not returned.
                    if (!TextUtils.isEmpty(accessDuration) && !accessDuration.equals("0")) {
                        userActivityArrayList.add(userActivity);
                    }
                }
                while (cur.moveToNext());
            }

        } catch (Exception e) {
            // On error, the activities collected before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }
        return userActivityArrayList;
    }

    @Override
    public ArrayList<ContentItem> getModuleContents(String moduleCode, String contentTypeCode, String studentUserCode) {

        // The bind order is fixed: the student code for each of the two grouped subqueries, then
        // the module code, then the content type code. Each subquery groups by ProductContentCode,
        // giving at most one row per content. Its non-summed columns (Rating, VNotesData,
        // TestStatus, SolutionStatus) come from one row of that group.
        String query = " SELECT distinct c.*, s.ContentAccessCount,s.Rating,s.VNotesData, t.TestStatus," +
                "t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount, te.IsTextSolution," +
                " te.IsAVSolution ,te.TestUpdateStatus, m.ModuleDisplayName " +
                " FROM ContentStructure c " +
                " inner join Module m on c.ModuleCode = m.ModuleCode " +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', Rating, VNotesData from StudentContentActivitySummaryDetails where StudentuserCode = ? group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode" +
                " left outer join (select  ProductContentCode,TestStatus, SolutionStatus, sum(TestAttemptedCount)  'TestAttemptedCount'  from TestScoreSummaryDetails  where  StudentuserCode = ? group by ProductContentCode  ) t on c.ProductContentCode =  t.ProductContentCode " +
                " left outer join Test te on te.TestCode = c.TestCode " +
                "  WHERE c.ModuleCode=? and c.ContentTypeCode=? and c.IsDeleted ='0'";


        Log.d("Shree", query);

        Log.d("SAN", "ContentTypeCOde-->" + contentTypeCode);
        ArrayList<ContentItem> contents = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(studentUserCode),
                    String.valueOf(studentUserCode), String.valueOf(moduleCode), String.valueOf(contentTypeCode)});


            if (cur.moveToFirst()) {
                do {
                    ContentItem item = new ContentItem();
                    item.setModuleCode(cur.getString(cur.getColumnIndex("ModuleCode")));
                    item.setIsAssessment(cur.getString(cur.getColumnIndex("IsAssessment")));
                    item.setProductContentDisplayName(cur.getString(cur.getColumnIndex("ModuleDisplayName")));
                    item.setTestCode(cur.getString(cur.getColumnIndex("TestCode")));
                    item.setContentTypeCode(cur.getString(cur.getColumnIndex("ContentTypeCode")));
                    item.setChapterCode(cur.getString(cur.getColumnIndex("ChapterCode")));
                    item.setProductContentFileUrl(cur.getString(cur.getColumnIndex("ProductContentFileUrl")));
                    item.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    item.setDimension2(cur.getString(cur.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cur.getString(cur.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cur.getString(cur.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cur.getString(cur.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cur.getString(cur.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cur.getString(cur.getColumnIndex("Dimension3Unit")));
                    item.setContentStatus(cur.getString(cur.getColumnIndex("TestStatus")));
                    item.setSolutionStatus(cur.getString(cur.getColumnIndex("SolutionStatus")));
                    item.setTestCategoryName(cur.getString(cur.getColumnIndex("TestCategoryName")));
                    item.setAccessCount(cur.getString(cur.getColumnIndex("ContentAccessCount")));
                    item.setTotalMarks(cur.getString(cur.getColumnIndex("PaperTotalMarks")));
                    item.setTestAttemptCount(cur.getString(cur.getColumnIndex("TestAttemptedCount")));
                    item.setTotalRating(cur.getString(cur.getColumnIndex("ProductContentTotalRating")));
                    item.setRating(cur.getString(cur.getColumnIndex("Rating")));
                    item.setSecondaryFlag(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsTextSolution"))));
                    item.setPrimaryFlag(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsAVSolution"))));
                    // getInt on a NULL column gives 0. Content with no test row therefore reads as
                    // 0 here.
                    item.setQuestionUpdated(isTimeTableMode(cur.getInt(cur.getColumnIndex("TestUpdateStatus"))));
                    item.setAvChanged(isTimeTableMode(cur.getInt(cur.getColumnIndex("ProductContentAVChanged"))));
                    item.setVidDownloadStatus(CommonUtils.parseIntSafe("" + cur.getInt(cur.getColumnIndex("ProductContentDownloadState"))));

                    // ── Set the values for video seek position and window size ──
                    if (cur.isNull(cur.getColumnIndex("ProductContentVidPlayResumePos"))) {
                        item.setVideoPlayedResumePosition(0L);
                    } else {
                        item.setVideoPlayedResumePosition(Long.parseLong(cur.getString(cur.getColumnIndex("ProductContentVidPlayResumePos"))));
                    }
                    item.setVideoPlayedResumeWindow(CommonUtils.parseIntSafe("" + cur.getInt(cur.getColumnIndex("ProductContentVidPlayResumeWindow"))));

                    //----------------------------SetVNotes-------------------------------------------
                    ArrayList<VNote> notes = loadNotes(item.getProductContentCode(),
                            studentUserCode);
                    item.setVNotesList(notes);

                    item.setRevisionAdded(checkRevisionExists(item.getProductContentCode(),
                            false));
                    contents.add(item);
                }
                while (cur.moveToNext());
            }
        } catch (Exception e) {
            // The list is returned with the items read before any failure.
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }

        return contents;
    }

    /**
     * Only docid is bound. tableName, idField and columnName are placed into the statement as
     * written, so they must be valid identifiers. If no row matches, nothing changes and no error
     * is raised.
     */
    @Override
    public void updateContentField(String tableName, String idField, String docid, String columnName, String columnValue) {
        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            ContentValues values = new ContentValues();
            values.put(columnName, columnValue);
            db.updateWithOnConflict(tableName, values, idField + " = ?", new String[]{String.valueOf(docid)},
                    SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true even when no row matched the code. It returns false only when an exception is
     * thrown, including one from getDatabase, because that call is inside the try.
     */
    @Override
    public boolean updateDownloadState(String productContentCode, int downloadState) {
        try {
            SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues values = new ContentValues();
            values.put("ProductContentDownloadState", Integer.valueOf(downloadState));
            db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?",
                    new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    @Override
    public String getDbDelimiter() {
        Cursor cursor = null;
        // "$$" is returned when the table is empty or the query fails.
        String delimeter = "$$";

        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery("select * From DatabaseVersion;", null);
            if (cursor.moveToFirst()) {
                // Every row is visited, so the value from the last row wins. A NULL column value
                // makes the result null.
                do {
                    delimeter = cursor.getString(cursor
                            .getColumnIndex("DBDelimeter"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return delimeter;

    }

    @Override
    public ArrayList<ContentItem> getSubjectContents(String subjectCode) {
        Cursor cur = null;
        // Only content with ContentTypeCode '08' that is not deleted is listed. No match gives an
        // empty list.
        String query = "SELECT * FROM ContentStructure WHERE SubjectCode=? and ContentTypeCode='08' and IsDeleted ='0'";
        ArrayList<ContentItem> contentItemArrayList = new ArrayList<>();
        try {
            cur = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(subjectCode)});
            if (cur.moveToFirst()) {
                do {
                    ContentItem contentItem = new ContentItem();
                    contentItem.setProductContentDisplayName(cur.getString(cur.getColumnIndex("ProductContentDisplayName")));
                    contentItem.setProductContentFileUrl(cur.getString(cur.getColumnIndex("ProductContentFileUrl")));
                    contentItem.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    contentItemArrayList.add(contentItem);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }
        return contentItemArrayList;
    }

    @Override
    public int getContentAccessCount(String productContentCode, String studentUserCode, String batchCode, String centerCode) {
        int tatCount = 0;
        Cursor cursor = null;
        String query = "select ContentAccessCount from StudentContentActivitySummaryDetails where ProductContentCode = ? and StudentUserCode = ?  " +
                "and BatchCode = ?  and CenterCode = ? ;";
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(productContentCode),
                    String.valueOf(studentUserCode), String.valueOf(batchCode), String.valueOf(centerCode)});
            // Only the first matching row is read. The count stays 0 when there is no row or the
            // query fails.
            if (cursor.moveToFirst()) {
                tatCount = CommonUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                Log.d("shree", "isExistSummaryDetails -- " + tatCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return tatCount;
    }


/*
 * This is a SQLite DataStore that implements DataStore. It writes and reads
 * objects to a local file using SQLite
 *
 */


    /**
     * Loads the distinct questions whose codes appear in the comma-separated list. Blank option,
     * answer, mark and text fields become empty strings, and embedded image names are swapped for
     * their data URIs.
     */
    @Override
    public ArrayList<QuestionAttempt> getQuestionsByCodes(String questionCodes) {
        SQLiteDatabase db = null;
        QuestionAttempt entity = null;
        ArrayList<QuestionAttempt> model = null;
        Cursor cursor = null;

        // Each code gets its own placeholder, so three codes give "?,?,?". The values are bound as
        // arguments rather than joined into the SQL.
        final String[] codeArgs = splitCodeList(questionCodes);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < codeArgs.length; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }

        final String SQL_GET_ALL = "select distinct QuestionCode,QuestionText,QuestionType,Option1,Option2,Option3,Option4,Option5,Option6,RightAns,WrongAns,SkipMarks,ParagraphText,IsTextualExpl,IsAVExpl,AnswerText,Explanation,ProductContentCodeAV,ProductContentCodeTAT,StartTime,EndTime,Instructions,MatchA,MatchB,MatchC from Question where QuestionCode in (  "
                + placeholders + " )";

        // The list is created before the try, so a failure always returns a list rather than null.
        // It is empty, or holds the rows read before the error.
        model = new ArrayList<QuestionAttempt>();
        try {

            db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = db.rawQuery(SQL_GET_ALL, codeArgs);

            if (cursor.moveToFirst()) {
                do {

                    entity = new QuestionAttempt();
                    entity.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    entity.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    entity.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    entity.setOption1(orEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    entity.setOption2(orEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    entity.setOption3(orEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    entity.setOption4(orEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    entity.setOption5(orEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    entity.setOption6(orEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    entity.setAnswerText(orEmpty(cursor.getString(cursor.getColumnIndex("AnswerText"))));
                    entity.setRightAns(orEmpty(cursor.getString(cursor.getColumnIndex("RightAns"))));
                    entity.setWrongAns(orEmpty(cursor.getString(cursor.getColumnIndex("WrongAns"))));
                    entity.setSkipMarks(orEmpty(cursor.getString(cursor.getColumnIndex("SkipMarks"))));
                    entity.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    entity.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    entity.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    entity.setExplanation(orEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    entity.setParagraphText(orEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    entity.setInstructions(orEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    entity.setMatchA(orEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    entity.setMatchB(orEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    entity.setMatchC(orEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));

                    // Zero is the only value that means no textual explanation; any other number
                    // sets it.
                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0) {
                        entity.setIsTextualExpl(false);
                    } else {
                        entity.setIsTextualExpl(true);
                    }

                    final String SQL_GET_QUESTION_IMAGES_ONLY = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";

                    Cursor cursorQuestionImages = db.rawQuery(SQL_GET_QUESTION_IMAGES_ONLY,
                            new String[]{String.valueOf(entity.getQuestionCode())});

                    // Replace image names embedded in the question fields with the quoted part of their data URIs
                    try {
                    if (cursorQuestionImages.moveToFirst()) {
                        do {

                            String imgName = cursorQuestionImages.getString(cursorQuestionImages.getColumnIndex("ImageName"));
                            String dataUri = cursorQuestionImages.getString(cursorQuestionImages.getColumnIndex("DataUri"));

                            if (entity.getParagraphText() != null && entity.getParagraphText().contains(imgName)) {
                                // DataUri is split on double quotes, and element 1 is the text
                                // between the first and second quote. For example, src="data:x"
                                // becomes data:x, and that text replaces every occurrence of the
                                // image name.
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                // The full DataUri is substituted first as a fallback, so the
                                // paragraph keeps a replacement when DataUri has no quote and
                                // index 1 does not exist.
                                String exp = entity.getParagraphText().replace(imgName, dataUri);
                                try {
                                    exp = entity.getParagraphText().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                } catch (Exception ignored) {
                                }
                                entity.setParagraphText(exp);
                            }
                            if (entity.getQuestionText() != null && entity.getQuestionText().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                // These fields have no fallback. A DataUri without a quote throws
                                // here, which ends the whole load at the outer catch. Only
                                // questions already added are returned.
                                String que = entity.getQuestionText().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setQuestionText(que);
                            }
                            if (entity.getOption1() != null && entity.getOption1().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op1 = entity.getOption1().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption1(op1);
                            }
                            if (entity.getOption2() != null && entity.getOption2().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op2 = entity.getOption2().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption2(op2);
                            }
                            if (entity.getOption3() != null && entity.getOption3().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op3 = entity.getOption3().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption3(op3);
                            }
                            if (entity.getOption4() != null && entity.getOption4().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op4 = entity.getOption4().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption4(op4);
                            }
                            if (entity.getOption5() != null && entity.getOption5().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op5 = entity.getOption5().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption5(op5);
                            }
                            if (entity.getOption6() != null && entity.getOption6().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op6 = entity.getOption6().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption6(op6);
                            }
                            if (entity.getExplanation() != null && entity.getExplanation().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String dataUriWithoutImgName = entity.getExplanation().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setExplanation(dataUriWithoutImgName);
                            }

                            if (entity.getMatchA() != null && entity.getMatchA().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchA = entity.getMatchA().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchA(matchA);
                            }
                            if (entity.getMatchB() != null && entity.getMatchB().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchB = entity.getMatchB().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchB(matchB);
                            }
                            if (entity.getMatchC() != null && entity.getMatchC().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchC = entity.getMatchC().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchC(matchC);
                            }

                        }
                        while (cursorQuestionImages.moveToNext());
                    }
                    } finally {
                        cursorQuestionImages.close();
                    }

                    model.add(entity);

                } while (cursor.moveToNext());

            }


        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // The cursor is closed on both the normal and the error path, before the database is
            // closed.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            closeDatabase();
        }
        return model;
    }

    /**
     * Returns the current user's unsynced test results, each with its per-question attempts. When
     * testCodeForSync is given, only that test is returned.
     */
    @Override
    public ArrayList<TestResult> getTestResults(String userCode, String testCodeForSync) {
        ArrayList<TestResult> model = new ArrayList<TestResult>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // The left outer join keeps results that have no summary row; their
        // TestScoreSummaryDetailsId is then null.
        String SQL_GET_ALL_FOR_SYNC = "select i.*, s.TestScoreSummaryDetailsId from TestScoreIndividualDetails i left outer join TestScoreSummaryDetails s  on i.TestCode = s.TestCode where i.IsSync = 0 and i.StudentUserCode = ?";
        // String.valueOf turns a null userCode into the text "null", which is then bound as the
        // user code.
        String[] syncArgs = new String[]{String.valueOf(userCode)};

        // A null or empty testCodeForSync selects every unsynced test for the user.
        if (!TextUtils.isEmpty(testCodeForSync)) {
            SQL_GET_ALL_FOR_SYNC = "select i.*, s.TestScoreSummaryDetailsId from TestScoreIndividualDetails i left outer join TestScoreSummaryDetails s  on i.TestCode = s.TestCode where i.IsSync = 0 and i.StudentUserCode = ? and i.TestCode = ?;";
            syncArgs = new String[]{String.valueOf(userCode), testCodeForSync};
        }
        Log.d("ScoreSync", SQL_GET_ALL_FOR_SYNC);

        try {

            db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = db.rawQuery(SQL_GET_ALL_FOR_SYNC, syncArgs);

            if (cursor.moveToFirst()) {
                do {

                    TestResult entity = new TestResult();
                    String testTypeCode = cursor.getString(cursor.getColumnIndex("TestTypeCode"));
                    entity.setTestType(testTypeCode);

                    entity.setTestScoreIndividualID(cursor.getString(cursor.getColumnIndex("TestScoreIndividualDetailsId")));
                    entity.setUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    entity.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    entity.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    entity.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    entity.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    entity.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    entity.setTestActualDuration(cursor.getString(cursor.getColumnIndex("TestActualDuration")));
                    entity.setTestAttemptedDuration(cursor.getString(cursor.getColumnIndex("TestAttemptedDuration")));
                    entity.setTestTotalMarks(cursor.getString(cursor.getColumnIndex("TestTotalMarks")));

                    entity.setMarksObtained(cursor.getString(cursor.getColumnIndex("MarksObtained")));
                    entity.setTotalQuestion(cursor.getString(cursor.getColumnIndex("TotalQuestion")));
                    entity.setSkipQuestionCount(cursor.getString(cursor.getColumnIndex("SkipQuestionCount")));
                    entity.setRightAnswerCount(cursor.getString(cursor.getColumnIndex("RightAnswerCount")));
                    entity.setWrongAnswerCount(cursor.getString(cursor.getColumnIndex("WrongAnswerCount")));

                    entity.setPercentage(cursor.getString(cursor.getColumnIndex("Percentage")));
                    entity.setAttemptedTestDate(cursor.getString(cursor.getColumnIndex("AttemptedTestDate")));

                    entity.setTestSummeryDetailID(cursor.getString(cursor.getColumnIndex("TestScoreSummaryDetailsId")));

                    String SQL_GET_ALL_QUESTION_ATTEMPTED = "";
                    String[] attemptedArgs = null;

                    // The test type code selects the detail table and its id column: 02, 04, or 05
                    // and 06 together. Any other code leaves the query empty and the arguments
                    // null. A null type code throws and ends the loop through the outer catch.
                    if (testTypeCode.equalsIgnoreCase("02")) {

                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOMTestResultDetails  where EOMTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualID())};

                    } else if (testTypeCode.equalsIgnoreCase("04")) {
                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOLObjTestResultDetails  where EOLObjTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualID())};
                    } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOCObjTestResultDetails   where EOCObjTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualID())};
                    }

                    Cursor cursorQuestions = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(SQL_GET_ALL_QUESTION_ATTEMPTED, attemptedArgs);
                    ArrayList<QuestionAttempt> answersheetModel = new ArrayList<QuestionAttempt>();

                    if (cursorQuestions.moveToFirst()) {
                        do {

                            QuestionAttempt entityAns = new QuestionAttempt();
                            if (testTypeCode.equalsIgnoreCase("02")) {
                                final String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOMTestResultDetailsId"));
                                entityAns.setQuestionActivityID(TestResultDetailsId);

                            } else if (testTypeCode.equalsIgnoreCase("04")) {
                                String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOLObjTestResultDetailsId"));
                                entityAns.setQuestionActivityID(TestResultDetailsId);
                            } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                                String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOCObjTestResultDetailsId"));
                                entityAns.setQuestionActivityID(TestResultDetailsId);
                            }

                            entityAns.setQuestionCode(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionCode")));
                            // Boolean.parseBoolean returns true only for the text "true" in any
                            // case. A stored "1" or a null reads as false.
                            entityAns.setIsSkip(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsQuestionSkipped"))));
                            entityAns.setIsAnswerCorrect(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsAnsweredCorrect"))));
                            entityAns.setAttemptedAns(cursorQuestions.getString(cursorQuestions.getColumnIndex("AttemptedAnswer")));
                            entityAns.setQuestionmarks(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionMarks")));
                            entityAns.setQuestionMarksObtained(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionMarksObtained")));
                            entityAns.setIsAVSolnViewed(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsAVSolnViewed"))));
                            entityAns.setIsTextualSolnViewed(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsTextualSolnViewed"))));
                            entityAns.setIsTATSolnViewed(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsTATSolnViewed"))));
                            // A null or non-numeric QuestionDuration throws NumberFormatException.
                            // The outer catch then stops the loop and returns only the tests added
                            // so far.
                            entityAns.setQuestionDuration(Integer.parseInt(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionDuration"))));
                            entityAns.setUserAnswerOptionOrder(cursorQuestions.getString(cursorQuestions.getColumnIndex("AnswerOrderSeq")));
                            answersheetModel.add(entityAns);

                        } while (cursorQuestions.moveToNext());
                    }
                    cursorQuestions.close();

                    entity.setQuestionList(answersheetModel);
                    model.add(entity);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null)
                if (!cursor.isClosed())
                    cursor.close();
            closeDatabase();

        }
        return model;
    }

    /**
     * Returns the subjective answer sheets for one test and student, ordered by sheet sequence
     * number.
     */
    @Override
    public ArrayList<AnswerSheet> getAnswerSheets(String testTypeCode,
                                                            String testCode, String studentUserCode) {
        ArrayList<AnswerSheet> model = new ArrayList<AnswerSheet>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        AnswerSheet entity = null;
        String TABLE_NAME = null;
        String ColoumName = "";

        // Only 04, and 05 or 06, name a table. For any other code TABLE_NAME stays null, the SQL
        // reads "from null", and the error is caught below, so an empty list is returned. This
        // check sits outside the try, so a null testTypeCode throws to the caller.
        if (testTypeCode.equalsIgnoreCase("04")) {
            TABLE_NAME = "EOLSubjAnswersheetDetails";
            ColoumName = "EOLSubjPaperCorrectionAnswersheetId";

        } else if (testTypeCode.equalsIgnoreCase("06")
                || testTypeCode.equalsIgnoreCase("05")) {
            TABLE_NAME = "EOCSubAnswersheetDetails";
            ColoumName = "EOCSubjPaperCorrectionAnswersheetId";
        }

        // Even though the join is outer, the filter on s.StudentUserCode drops sheets with no
        // matching summary row. Only sheets that have a summary for this student are returned.
        String SQL_GET_ALL = "select c.* from " + TABLE_NAME
                + " c  left outer join SubjectiveTestScoreSummaryDetails s on c.SubjPaperCorrectionSummaryId = s.SubjPaperCorrectionSummaryId where c.TestCode =? and s.StudentUserCode =? ORDER BY c.SheetSequenceNo;";
        Log.d("AnswerSheet", "getSubjectiveAnswersheetList--->" + SQL_GET_ALL);

        try {

            db = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = db.rawQuery(SQL_GET_ALL, new String[]{String.valueOf(testCode), String.valueOf(studentUserCode)});

            if (cursor.moveToFirst()) {
                do {

                    entity = new AnswerSheet();
                    // The id is read as an integer and turned into text, so a stored value like
                    // "12.0" or a null comes back as "12" or "0".
                    entity.setAnswersheetId(cursor.getInt(cursor.getColumnIndex(ColoumName)) + "");
                    entity.setAnswersheetImagePath(cursor.getString(cursor.getColumnIndex("AnswersheetImagePath")));
                    entity.setAnswersheetImageName(cursor.getString(cursor.getColumnIndex("AnswersheetImageName")));
                    entity.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    entity.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    // Both sequence fields must be numeric text. Any other value throws, and the
                    // catch returns the sheets read so far.
                    entity.setSheetSequenceNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceNo"))));
                    entity.setSheetSequenceName(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceName"))));
                    entity.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    entity.setCorrectionDetails(cursor.getString(cursor.getColumnIndex("CorrectionDetails")));
                    entity.setIsSynced(cursor.getInt(cursor.getColumnIndex("IsSynced")));
                    entity.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    entity.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    entity.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    model.add(entity);

                } while (cursor.moveToNext());

            }


        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            closeDatabase();
        }
        return model;
    }

    /**
     * Splits a comma-separated code list into bare values for binding. Each part is trimmed; one
     * pair of matching single or double quotes is stripped and doubled single quotes are
     * unescaped; empty parts are dropped. A null input gives an empty array. For example, " 'A1',
     * \"B2\" ,,'O''K'" gives A1, B2 and O'K. A comma inside quotes still splits the value.
     */
    private static String[] splitCodeList(String codes) {
        ArrayList<String> values = new ArrayList<String>();
        if (codes != null) {
            for (String part : codes.split(",")) {
                String value = part.trim();
                // The length check keeps a lone quote character from being treated as both the
                // opening and the closing quote.
                if (value.length() >= 2
                        && ((value.startsWith("'") && value.endsWith("'"))
                        || (value.startsWith("\"") && value.endsWith("\"")))) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                if (!value.isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values.toArray(new String[0]);
    }




    /**
     * Closes the shared handle only when the open counter drops to exactly zero; any other count
     * leaves mDatabase open.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    /**
     * Returns the chapters of a subject in which the student has AV activity, objective test scores
     * or subjective test scores, each with its AV and test percentage.
     * When a date range is given, only activity inside that range counts.
     */
    @Override
    public ArrayList<Chapter> getChapters(String subjectcode, String studentcode, String fromDate, String toDate) {

        String qry = "";
        String[] args;

        if (TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate)) {
            // The union also drops duplicates, so a chapter reached through several of the three
            // sources is listed only once.
            qry = "select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "  inner join ContentStructure cs on cs.ChapterCode"
                    + " = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = cs.ProductContentCode " + " and sca.studentusercode = ? " + "  and cs.ContentTypeCode = '01'"
                    + "  where " + " cs.SubjectCode = ? "

                    // Assessment
                    + "  union "
                    + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"

                    + "  inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode " + "  and tsc.studentusercode = ? " + " inner join TestScoreIndividualDetails tsi on " + "  tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId   "

                    + "  and cs.ContentTypeCode in ( '02' ,'04', '06', '05')" + "   where  cs.SubjectCode =  ? "

                    // evaluation
                    + "  union " + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode" + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = sts.ProductContentCode "
                    + " and cs.ContentTypeCode in ('04', '06', '05') " + "  and sts.studentusercode = ? " + "  where  cs.SubjectCode = ? ";
            // Each subquery takes the student code and then the subject code, so the same pair
            // appears three times in that order.
            args = new String[]{studentcode, subjectcode, studentcode, subjectcode, studentcode, subjectcode};
        } else {

            qry = "select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "  inner join ContentStructure cs on cs.ChapterCode"
                    + " = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = cs.ProductContentCode "
                    + " and sca.studentusercode = ? " + "  and cs.ContentTypeCode = '01'"
                    + " and sca.AccessDateTime between ? and ? "
                    + "  where " + " cs.SubjectCode = ? "

                    // Assessment
                    + "  union "
                    + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"

                    + "  inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode " + "and tsc.studentusercode = ? " + " inner join TestScoreIndividualDetails tsi on " + "tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId "

                    + " and tsi.AttemptedTestDate between  ? and ? " + " and cs.ContentTypeCode in ( '02' ,'04', '06', '05')" + "   where  cs.SubjectCode =  ? "

                    // evaluation
                    + "  union " + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode" + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = sts.ProductContentCode "
                    + "and cs.ContentTypeCode in ('04', '06', '05') " + "and sts.CreatedOn between   ? and ? " + "and sts.studentusercode = ? " + "  where  cs.SubjectCode = ? ";
            // The order must follow the placeholders in the query text. In the third subquery the
            // date range comes before the student code because "CreatedOn between ? and ?" is
            // written ahead of "studentusercode = ?".
            args = new String[]{studentcode, fromDate, toDate, subjectcode,
                    studentcode, fromDate, toDate, subjectcode,
                    fromDate, toDate, studentcode, subjectcode};
        }
        Cursor c = null;
        ArrayList<Chapter> chapterlist = new ArrayList<Chapter>();
        try {

            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    Chapter chap = new Chapter();
                    chap.setChapterCode(c.getString(0));
                    chap.setChapterDisplayName(c.getString(1));
                    // Both percentages start at 0, so a chapter with no score rows still reports
                    // zero instead of an unset value.
                    chap.setAvPercentage(0);
                    chap.setTestPercentage(0);
                    // Scores use the same date range as the chapter list, so an empty range counts
                    // all activity.
                    ArrayList<MarkRange> scoreranges = getChapterScores(subjectcode, chap.getChapterCode(), studentcode, fromDate, toDate);
                    if (scoreranges != null && scoreranges.size() > 0) {
                        for (int i = 0; i < scoreranges.size(); i++) {
                            // Only the row labelled "av" sets the AV percentage. Any other label,
                            // which here is the 'test' row, sets the test percentage.
                            if (scoreranges.get(i).getLabel().equalsIgnoreCase("av")) {
                                // The percentage is performed divided by total, times 100. For
                                // example, 3 performed out of 4 gives 0.75 * 100 = 75. Both values
                                // are floats, so 0 out of 0 is NaN and Math.round turns it into 0.
                                chap.setAvPercentage(Math.round((scoreranges.get(i).getMaximumMarks() / scoreranges.get(i).getMinimumMarks()) * 100));
                            } else {
                                chap.setTestPercentage(Math.round((scoreranges.get(i).getMaximumMarks() / scoreranges.get(i).getMinimumMarks()) * 100));
                            }
                        }
                    }

                    chapterlist.add(chap);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }

        return chapterlist;
    }

    /**
     * Counts, for one chapter, the AV contents and the tests against how many of them the student performed.
     */
    public ArrayList<MarkRange> getChapterScores(String subjectcode, String chaptercode, String studentcode, String fromdate, String todate) {
        String qry = "";
        String[] args;
        ArrayList<MarkRange> scores = new ArrayList<MarkRange>();
        if (TextUtils.isEmpty(fromdate) && TextUtils.isEmpty(todate)) {
            // Each half is an aggregate, so the query always returns one 'av' row and one 'test'
            // row. The two never merge in the union because their labels differ. count() on the
            // left-joined column skips the NULLs from unmatched contents, so "performed" counts
            // only contents the student has a row for.
            qry = "select " + " 'av' as type , count(c.ProductContentCode) as totalCount , count(s.ProductContentCode) as performed "
                    + " from ContentStructure c left join StudentContentActivitySummaryDetails s on s.ProductContentCode = c.ProductContentCode and s.StudentUserCode = ? "
                    + "where c.ContentTypeCode = '01' and c.SubjectCode = ? "

                    + " and c.ChapterCode = ? "

                    // exam and assessment
                    + " union "
                    + "select 'test' as type ," + "count(c.ProductContentCode) as totalCount , " + " count(s.ProductContentCode) as performed "
                    + "from ContentStructure c left join TestScoreSummaryDetails s on s.ProductContentCode = c.ProductContentCode and s.StudentUserCode = ? "
                    + "where c.ContentTypeCode in ('02','04','05','06') and c.SubjectCode = ? " + "  and c.ChapterCode = ? ";
            // Placeholders run student, subject, chapter, once for each half of the union.
            args = new String[]{studentcode, subjectcode, chaptercode, studentcode, subjectcode, chaptercode};

        } else {

            qry = "select " + " 'av' as type , count(c.ProductContentCode) as totalCount , count(sca.ProductContentCode) as performed "
                    + " from ContentStructure c left join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = c.ProductContentCode and sca.studentusercode = ? "
                    + " and sca.AccessDateTime between ? and ? "
                    + "where c.ContentTypeCode = '01' and c.SubjectCode = ? " + " and c.ChapterCode = ? "

                    // exam and assessment
                    + " union "
                    + "select 'test' as type ," + "count(c.ProductContentCode) as totalCount , " + " count(tsi.TestScoreIndividualDetailsId) as performed "
                    + "from ContentStructure c left join TestScoreSummaryDetails tsc on tsc.ProductContentCode = c.ProductContentCode and tsc.studentusercode = ? left join TestScoreIndividualDetails tsi on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId "

                    + " and tsi.AttemptedTestDate between  ? and ? " + "where c.ContentTypeCode in ('02','04','05','06') and c.SubjectCode = ? " + " and c.ChapterCode = ? ";
            // For each half, the student code comes first, then the date range, then the subject
            // code and the chapter code.
            args = new String[]{studentcode, fromdate, todate, subjectcode, chaptercode,
                    studentcode, fromdate, todate, subjectcode, chaptercode};

        }
        Cursor c = null;
        try {
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    MarkRange mark = new MarkRange();
                    mark.setLabel(c.getString(0));
                    // The total is stored in the minimum field and the performed count in the
                    // maximum field. getChapters divides maximum by minimum to get the percentage.
                    // Reading them as floats keeps that ratio from being integer division.
                    mark.setMinimumMarks(Float.valueOf(c.getString(1)));
                    mark.setMaximumMarks(Float.valueOf(c.getString(2)));
                    scores.add(mark);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return scores;
    }

    @Override
    public void saveQuestionImages(ArrayList<QuestionImage> img) {
        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            // A null list throws inside the try. The exception is logged and nothing is written.
            for (QuestionImage item : img) {
                ContentValues value = new ContentValues();
                value.put("QuestionCode", item.getQuestionCode());
                value.put("ImageName", item.getImageName());
                value.put("DataUri", item.getImageDataUri());
                // A row that already exists for this question code and image name is updated in
                // place, and any other row is inserted. The existence check embeds its values as
                // escaped literals, while the update binds them as arguments.
                if (!isRecordExists("QuestionImageTable", "QuestionCode", "QuestionCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getQuestionCode())) + " AND ImageName = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getImageName()))))
                    Log.d("san", "questiontdate --" + String.valueOf(db.insertWithOnConflict("QuestionImageTable", null, value, SQLiteDatabase.CONFLICT_IGNORE)));
                else
                    db.updateWithOnConflict("QuestionImageTable", value, "QuestionCode = ? AND ImageName = ?", new String[]{item.getQuestionCode(), item.getImageName()}, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }


    }

    @Override
    public LectureSchedule getLectureAttendance(String lectureCode) {
        String qry = "";
        qry = "select a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status "
                + " from StudentLectureAttendanceDetails a" + " where LectureDetailsCode = ? ;";

        Log.d("shree", qry);
        Cursor c = null;

        LectureSchedule lecAttendance = new LectureSchedule();
        try {

            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(qry, new String[]{lectureCode});
            if (c.moveToFirst()) {
                // When several rows match, each one overwrites the previous values, so the last
                // row wins. With no rows the method returns an empty LectureSchedule, never null.
                do {

                    lecAttendance.setInTime(c.getString(c.getColumnIndex("InTime")));
                    lecAttendance.setOutTime(c.getString(c.getColumnIndex("OutTime")));
                    lecAttendance.setFeedback(c.getString(c.getColumnIndex("Reason")));
                    lecAttendance.setCreatedOn(c.getString(c.getColumnIndex("CreatedOn")));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }

        return lecAttendance;
    }


    @Override
    public String updateSummaryId(String serverSummaryId, String moduleCode, String contentTypeCode, String studentUsercode) {

        SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues cv = new ContentValues();
        try {
            cv = new ContentValues();
            cv.put("SubjPaperCorrectionSummaryId", serverSummaryId);
            String tableName = "";

            // Only content types 04, 05 and 06 map to an answer-sheet table. Any other code leaves
            // tableName empty and nothing is updated.
            if(contentTypeCode.equalsIgnoreCase("04"))
                tableName = "EOLSubjAnswersheetDetails";
            else if(contentTypeCode.equalsIgnoreCase("06")||contentTypeCode.equalsIgnoreCase("05") )
                tableName = "EOCSubAnswersheetDetails";

            if(!TextUtils.isEmpty(tableName)){

                long resutlPaper = db.updateWithOnConflict(tableName, cv, "TestCode = ? AND CreatedBy = ?", new String[]{moduleCode, studentUsercode}, SQLiteDatabase.CONFLICT_IGNORE);
                long resultSummaryTable = db.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", cv, "TestCode = ? AND StudentUserCode = ?", new String[]{moduleCode, studentUsercode}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("shree", "update server summaryid in paper image--" + String.valueOf(resutlPaper));
                Log.d("shree", "update server summaryid in summay table--" + String.valueOf(resultSummaryTable));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        // The given id is returned unchanged, whether or not any row was updated and even when an
        // exception was caught.
        return serverSummaryId;
    }

    /**
     * This method is to get attendance which was not synced to server yet,
     * optionally only for one lecture.
     */
    @Override
    public ArrayList<LectureAttendance> getLectureAttendance(String userCode, String lectureCode) {
        String qry = "select * from StudentLectureAttendanceDetails where "
                + "StudentUserCode = ?" + " and " + "IsSync = 0";
        String[] args = new String[]{userCode};

        // An empty or null lecture code returns every unsynced row for the user. Otherwise only
        // that lecture's rows are returned.
        if (!TextUtils.isEmpty(lectureCode)) {
            qry = "select * from StudentLectureAttendanceDetails where "
                    + "StudentUserCode = ?" + " and " + "IsSync = 0"
                    + " and " + "LectureDetailsCode = ?;";
            args = new String[]{userCode, lectureCode};
        }

        Cursor c = null;
        ArrayList<LectureAttendance> lectures = new ArrayList<LectureAttendance>();
        try {
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    LectureAttendance lecAttendance = new LectureAttendance();
                    lecAttendance.setLectureID(c.getString(c.getColumnIndex("StudentLectureAttendanceDetailsId")));
                    lecAttendance.setUserCode(c.getString(c.getColumnIndex("StudentUserCode")));
                    lecAttendance.setCenterCode(c.getString(c.getColumnIndex("CenterCode")));
                    lecAttendance.setBatchCode(c.getString(c.getColumnIndex("BatchCode")));
                    lecAttendance.setLectureDetailsCode(c.getString(c.getColumnIndex("LectureDetailsCode")));
                    lecAttendance.setStatus(c.getString(c.getColumnIndex("Status")));
                    lecAttendance.setInTime(c.getString(c.getColumnIndex("InTime")));
                    lecAttendance.setOutTime(c.getString(c.getColumnIndex("OutTime")));
                    lecAttendance.setReason(c.getString(c.getColumnIndex("Reason")));
                    lecAttendance.setReasonCode(c.getString(c.getColumnIndex("ReasonCode")));
                    lectures.add(lecAttendance);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return lectures;
    }

    /**
     * This method is to increase the solution viewed count by one.
     */
    @Override
    public void markSolutionViewed(String studentCode, String productcontentCode, String contentType) {

        // An empty content type does nothing. Any value other than "Objective", compared without
        // regard to case, is treated as subjective.
        if (!TextUtils.isEmpty(contentType)) {
            String getCount = "";
            if (contentType.equalsIgnoreCase("Objective")) {
                getCount = "select IsSolutionViewed from TestScoreSummaryDetails  where "
                        + "ProductContentCode = ? and "
                        + "StudentUserCode =  ? ;";
            } else {
                getCount = "select CorrectionDate from SubjectiveTestScoreSummaryDetails  where "
                        + "TestCode = ? and "
                        + "StudentUserCode =  ? ;";
            }


            boolean writeOpened = false;
            try {
                SQLiteDatabase db = getDatabase(DATABASE_OPEN_MODE_READABLE);

                // This stays null when no row matches, and it is still passed to parseIntSafe.
                String count = null;

                Cursor c = db.rawQuery(getCount, new String[]{productcontentCode, studentCode});
                try {
                if (c.moveToFirst()) {
                    if (contentType.equalsIgnoreCase("Objective")) {
                        if (c.getString(0) != null)
                            count = c.getString(0);
                        else
                            count = "";
                    } else {
                        // For subjective tests the stored column is a date, not a count. A date
                        // that is present yields "0", so the written value becomes 1.
                        if (c.getString(0) != null)
                            count = "0";
                        else
                            count = "";
                    }


                }

                } finally {
                    c.close();
                }

                // The new value is the old count plus one. A stored count of 2 becomes 3.
                int countValue = CommonUtils.parseIntSafe(count);
                countValue++;
                String whereclause = "";
                db = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
                writeOpened = true;


                ContentValues cv = new ContentValues();
                cv.put("IsSolutionViewed", countValue);
                if (contentType.equalsIgnoreCase("Objective"))
                    whereclause =  " ProductContentCode = ? and StudentUserCode = ? ";
                else
                    whereclause = " TestCode = ? and StudentUserCode = ? ";
                db.updateWithOnConflict("TestScoreSummaryDetails", cv, whereclause, new String[]{productcontentCode, studentCode}, SQLiteDatabase.CONFLICT_IGNORE);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (writeOpened)
                    closeDatabase();
                closeDatabase();
            }

        }

    }

    /**
     * This method is to get test details based on test code.
     */
    @Override
    public TestPaper getTestPaper(String testcode) {
        // Only tests whose IsDeleted equals '0' are returned. Returns null when no row matches or
        // when the query fails before any row is read.
        String qry = "select * from Test where TestCode = ? and IsDeleted = '0'";

        Cursor c = null;
        TestPaper testdetail = null;
        try {
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(qry, new String[]{testcode});
            if (c.moveToFirst()) {
                do {

                    // With several matching rows, a new TestPaper is built for each one and only
                    // the last is returned.
                    testdetail = new TestPaper();
                    testdetail.setSubjectiveTestHtml(c.getString(c.getColumnIndex("SubjectiveTestHtml")));
                    testdetail.setTestCode(c.getString(c.getColumnIndex("TestCode")));
                    testdetail.setPaperQuestionCode(c.getString(c.getColumnIndex("PaperQuestionCode")));
                    testdetail.setPaperTotalMarks(c.getString(c.getColumnIndex("PaperTotalMarks")));
                    // Boolean.parseBoolean is true only for "true", ignoring case. A stored "1"
                    // reads as false.
                    testdetail.setTextSolution(Boolean.parseBoolean(c.getString(c.getColumnIndex("IsTextSolution"))));
                    testdetail.setAVSolution(Boolean.parseBoolean(c.getString(c.getColumnIndex("IsAVSolution"))));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return testdetail;
    }


/*
 * DataStore on SQLite. Most methods open through getDatabase and call closeDatabase in finally,
 * and they catch errors and return a default instead of throwing.
 */


    /**
     * Test type "04" updates the EOL table and "05"/"06" the EOC table. Any other code writes
     * nothing. The given server id is returned whether or not a row changed or an error occurred.
     */
    @Override
    public String updateAnswersheetServerId(String paperId, String answersheetId, String answersheetServerId, String testTypeCode) {

        String tableName = null;
        String columnName = null;
        SQLiteDatabase db = this.getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            ContentValues values = new ContentValues();
            values.put("SubjAnswersheetServerId", answersheetServerId);
            // The row is flagged synced in the same update that stores the server id, so
            // getUnsyncedAnswersheets no longer returns it.
            values.put("IsSynced", 1);

            if (testTypeCode.equalsIgnoreCase("04")) {
                tableName = "EOLSubjAnswersheetDetails";
                columnName = "EOLSubjPaperCorrectionAnswersheetId";
            } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                tableName = "EOCSubAnswersheetDetails";
                columnName = "EOCSubjPaperCorrectionAnswersheetId";
            }


            // tableName stays null for any test type other than "04", "05" or "06".
            if (!TextUtils.isEmpty(tableName)) {
                // Both the answersheet id and the summary id must match. l is the number of rows
                // changed, 0 when none match.
                long l = db.updateWithOnConflict(tableName, values, columnName + " = ? and SubjPaperCorrectionSummaryId = ?", new String[]{answersheetId, paperId}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("alex", "update Answersheet Server Id --" + String.valueOf(l));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return answersheetServerId;


    }

    /**
     * A null or empty productContentCode widens the search to all of the student's unsynced rows.
     * An exception returns whatever rows were read before it.
     */
    @Override
    public ArrayList<AnswerSheetBatch> getUnsyncedSubjectiveScores(String studentUserCode, String productContentCode) {

        ArrayList<AnswerSheetBatch> answersheetSubjectiveSummaryList = new ArrayList<>();

        String query = "select * from SubjectiveTestScoreSummaryDetails where StudentUserCode = ? and IsSynced = 0 ";
        String[] queryArgs = new String[]{studentUserCode};

        if (!TextUtils.isEmpty(productContentCode)) {
            query = "select * from SubjectiveTestScoreSummaryDetails where StudentUserCode = ? and ProductContentCode = ? and IsSynced = 0 ";
            queryArgs = new String[]{studentUserCode, productContentCode};
        }

        Log.d("alex", query);

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    AnswerSheetBatch answerSheetBatch = new AnswerSheetBatch();

                    answerSheetBatch.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    answerSheetBatch.setTotalMarksScored(cursor.getString(cursor.getColumnIndex("TotalMarksScored")));
                    answerSheetBatch.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    answerSheetBatch.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    answerSheetBatch.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    answerSheetBatch.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    answerSheetBatch.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    answerSheetBatch.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    answerSheetBatch.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    answerSheetBatch.setSubmissionDate(cursor.getString(cursor.getColumnIndex("SubmissionDate")));
                    answerSheetBatch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionStartup")));
                    answerSheetBatch.setTotalPaperMark(cursor.getString(cursor.getColumnIndex("TotalPaperMark")));
                    answerSheetBatch.setCorrectBy(cursor.getString(cursor.getColumnIndex("CorrectBy")));
                    answerSheetBatch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionDate")));
                    answerSheetBatch.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    answerSheetBatch.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    answerSheetBatch.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    answerSheetBatch.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    answerSheetBatch.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));

                    answersheetSubjectiveSummaryList.add(answerSheetBatch);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return answersheetSubjectiveSummaryList;
    }

    /**
     * The column is probed with a plain SELECT. Any failure, including a missing table, leads to
     * the ALTER. Names and type are pasted into the SQL unquoted, so they must be fixed
     * identifiers. For example ("T", "C", "TEXT") gives "ALTER TABLE T ADD COLUMN C TEXT;".
     */
    @Override
    public void addColumnIfMissing(String tableName, String columnName, String columnDataType) {

        SQLiteDatabase mydb = this.getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            String query = "SELECT " + columnName + " FROM " + tableName + ";";


            mydb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            // The select failed, so the column is missing and gets added

            String query1 = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDataType + ";";
            // This runs inside the catch, so an ALTER failure is not caught here and reaches the
            // caller.
            mydb.execSQL(query1);
        }
    }

    @Override
    public float readFloatValue(String productContentTypeCode, String studentCode, String coursePlannerCode) {
        return getChapterCompletion(productContentTypeCode, coursePlannerCode, studentCode);
    }

    /**
     * Returns "" when no row matches or on error. If codes repeat, only the first row's URL is
     * used.
     */
    @Override
    public String getContentFileUrl(String productContentCode) {

        String contentUrl = "";

        String query = "SELECT ProductContentFileUrl FROM ContentStructure WHERE ProductContentCode = ?";

        Cursor cursor = null;

        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{productContentCode});
            if (cursor.moveToFirst()) {
                contentUrl = cursor.getString(cursor.getColumnIndex("ProductContentFileUrl"));
                Log.d("alex", "isExistSummaryDetails -- " + contentUrl);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return contentUrl;
    }

    /**
     * Test type "04" reads the EOL table and "05"/"06" the EOC table. Any other code builds
     * "select * from null ...", which fails and yields an empty list. A null testTypeCode throws
     * to the caller, because the check runs before the try.
     */
    @Override
    public ArrayList<AnswerSheet> getUnsyncedAnswersheets(String testTypeCode, String subjPaperCorrectionSummaryId) {
        String query;
        String tableName = null;
        String columnName = null;
        ArrayList<AnswerSheet> answerSheetList = new ArrayList<>();
        if (testTypeCode.equalsIgnoreCase("04")) {
            tableName = "EOLSubjAnswersheetDetails";
            columnName = "EOLSubjPaperCorrectionAnswersheetId";
        } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
            tableName = "EOCSubAnswersheetDetails";
            columnName = "EOCSubjPaperCorrectionAnswersheetId";
        }

        query = "select * from " + tableName + " where SubjPaperCorrectionSummaryId = ? and IsSynced = 0";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{subjPaperCorrectionSummaryId});
            if (cursor.moveToFirst()) {
                do {
                    AnswerSheet answerSheet = new AnswerSheet();
                    // The id is read as an int and turned back into a string, for example 42
                    // becomes "42". This is the same form updateAnswersheetServerId later matches
                    // against columnName.
                    answerSheet.setAnswersheetId(String.valueOf(cursor.getInt(cursor.getColumnIndex(columnName))));
                    answerSheet.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    answerSheet.setAnswersheetImagePath(cursor.getString(cursor.getColumnIndex("AnswersheetImagePath")));
                    answerSheet.setAnswersheetImageName(cursor.getString(cursor.getColumnIndex("AnswersheetImageName")));
                    answerSheet.setCorrectionDetails(cursor.getString(cursor.getColumnIndex("CorrectionDetails")));
                    // parseInt throws on a null or non-numeric value. The outer catch then returns
                    // only the rows read so far.
                    answerSheet.setSheetSequenceNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceNo"))));
                    answerSheet.setSheetSequenceName(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceName"))));
                    answerSheet.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    answerSheet.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    answerSheet.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    answerSheet.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    answerSheet.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    answerSheet.setIsSynced(cursor.getInt(cursor.getColumnIndex("IsSynced")));
                    answerSheet.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    answerSheet.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    answerSheetList.add(answerSheet);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return answerSheetList;

    }

    /**
     * Table and column names are concatenated into the SQL, and only rowId is bound. If no row
     * matches, nothing changes.
     */
    @Override
    public void markSynced(String table, String rowIdColumn, String rowId, String isSyncedColumn) {
        SQLiteDatabase db = this.getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            ContentValues values = new ContentValues();
            values.put(isSyncedColumn, 1);
            db.updateWithOnConflict(table, values, rowIdColumn + " = ?", new String[]{rowId}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true only if every matching row has a non-empty server id. It also returns true when
     * there are no rows, when the query fails, or when the test type is unknown (the query then
     * names table "null" and fails). A null testTypeCode throws to the caller, because the check
     * runs before the try.
     */
    @Override
    public Boolean hasAnswersheetServerId(String subjPaperCorrectionSummaryId, String testTypeCode) {
        boolean hasServerId = true;
        String tableName = null;
        if (testTypeCode.equalsIgnoreCase("04")) {
            tableName = "EOLSubjAnswersheetDetails";
        } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
            tableName = "EOCSubAnswersheetDetails";
        }
        Cursor cursor = null;

        String query = "Select SubjAnswersheetServerId from " + tableName
                + " where SubjPaperCorrectionSummaryId = ?";
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{subjPaperCorrectionSummaryId});
            if (cursor.moveToFirst()) {
                do {
                    if (TextUtils.isEmpty(cursor.getString(0))) {
                        hasServerId = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return hasServerId;
    }

    @Override
    public ArrayList<VNote> getContentNotes(String studentUserCode) {
        String query = "select * FROM StudentContentActivitySummaryDetails where StudentUserCode = ? ;";
        Cursor cursor = null;
        ArrayList<VNote> noteList = new ArrayList<>();
        Log.d("alex", query);
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{studentUserCode});
            if (cursor.moveToFirst()) {
                do {
                    String notesArray = cursor.getString(cursor.getColumnIndex("VNotesData"));
                    if (!TextUtils.isEmpty(notesArray)) {
                        // This parse sits outside the inner try, so a malformed VNotesData array
                        // jumps to the outer catch and stops reading every remaining row, not just
                        // this one.
                        JSONArray note = new JSONArray(notesArray);
                        // A bad note skips the rest of this row's notes
                        try {
                            for (int i = 0; i < note.length(); i++) {
                                JSONObject jsonObject = (JSONObject) note.get(i);
                                VNote vNote = new VNote();
                                vNote.setText(jsonObject.getString("vNoteText"));
                                vNote.setDate(jsonObject.getString("vNoteDate"));
                                vNote.setImportant(jsonObject.getBoolean("vNoteImp"));
                                vNote.setPosition(jsonObject.getDouble("vNotePosition"));
                                vNote.setId(jsonObject.getString("id"));
                                vNote.setSeekBarProgress(jsonObject.getInt("seekBarProgress"));
                                vNote.setAction("add");
                                vNote.setTime(vNote.getPosition() * vNote.getDuration());
                                vNote.setEdited(false);
                                // Every note parsed from one row takes that row's
                                // ProductContentCode.
                                vNote.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                                noteList.add(vNote);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return noteList;
    }

    /**
     * whereClause is inserted verbatim with no bound arguments, so callers must quote their own
     * values. Like most methods here, it calls closeDatabase in finally.
     */
    public boolean isRecordExists(String tableName, String columnName, String whereClause) {

        String query = "";
        query = "SELECT COUNT(" + columnName + ") FROM " + tableName + " WHERE " + whereClause + ";";
        Log.d("SAN", "isRecordExists-->" + query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // COUNT returns exactly one row, so the loop body runs once. A value that
                        // cannot be parsed gives false.
                        int recordCount = Integer.parseInt(cursor.getString(0));
                        if (recordCount > 0) {
                            return true;
                        } else {
                            // In a do-while, continue jumps to the moveToNext condition, which
                            // ends the loop after the single count row.
                            continue;
                        }
                    } catch (Exception ex) {

                        return false;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return false;
    }

    /**
     * Returns null when no row matches or the query fails. Otherwise it returns three strings,
     * attempts, best score and total marks, with SQL NULL turned into "". Unlike most methods
     * here, it does not call closeDatabase.
     */
    public String[] getTestScoreSummary(String productContentCode, String studentUserCode, String batchCode, String centerCode) {

        String query = "select TestAttemptedCount,TestBestScoreObtained,TotalMarksObtained from TestScoreSummaryDetails "

                + " where ProductContentCode = ? "

                + " and StudentUserCode = ? "
                + " and CenterCode = ? "

                + " and BatchCode = ?;";

        Cursor cursor = null;
        String[] userSummaryArray = null;
        try {
            // The bind order follows the placeholders, so centerCode goes before batchCode even
            // though the parameters list batchCode first.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{productContentCode, studentUserCode, centerCode, batchCode});
            if (cursor.moveToFirst()) {
                userSummaryArray = new String[3];
                userSummaryArray[0] = cursor.getString(0) == null ? "" : cursor.getString(0);
                userSummaryArray[1] = cursor.getString(1) == null ? "" : cursor.getString(1);
                userSummaryArray[2] = cursor.getString(2) == null ? "" : cursor.getString(2);

                Log.d("Alex", query);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return userSummaryArray;
    }

/*
 * DataStore backed by the local SQLite database opened through getDatabase(DATABASE_OPEN_MODE_READABLE). Reads never throw:
 * errors are printed and the method returns whatever it had built, or its default. Each read
 * closes its cursor in finally, and all but getSubTopics also call closeDatabase there.
 */


    @Override
    public Boolean hasSyncedPaperCorrection(String testCode, String studentUserCode) {
        Boolean flagCorrectionDetails = false;
        String selectQuery = "Select SubjPaperCorrectionSummaryId from SubjectiveTestScoreSummaryDetails where TestCode = " +
                "? AND StudentUserCode = ? AND IsSynced = 1";
        Cursor cursor = null;

        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{testCode, studentUserCode});

            // Every row is scanned, but one non-empty id is enough to make the result true.
            if (cursor.moveToFirst()) {
                do {
                    String SubjPaperCorrectionSummaryId = cursor.getString(0);
                    if (!TextUtils.isEmpty(SubjPaperCorrectionSummaryId)) {
                        flagCorrectionDetails = true;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return flagCorrectionDetails;
    }

    @Override
    public String getSubjectiveTestHtml(String testCode) {
        String html = "";
        String selectQuery = "select SubjectiveTestHtml from Test where TestCode = ? and IsDeleted = '0'";
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{testCode});
            if (cursor.moveToFirst()) {

                // If several rows match, the last one's HTML is kept.
                do {
                    html = (cursor.getString(0) == null) ? "" : cursor.getString(0);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return html;
    }

    /**
     * Returns the sub topics in SubTopicSequenceNo order, each with its module contents loaded. An
     * empty list means no match or an error on the first row.
     */
    public ArrayList<SubTopic> getSubTopics(String topicCode, String chapterCode, String subjectCode, String productContentCode) {


        String selectQuery = "SELECT distinct c.SubTopicCode, c.SubTopicDisplayName  from SubTopic c " +
                " inner join ContentStructure cs on cs.SubTopicCode = c.SubTopicCode WHERE (cs.SubTopicCode != " +
                "null or cs.SubTopicCode !='') and cs.SubjectCode=? and cs.ChapterCode=" +
                "? and cs.TopicCode=? and c.IsDeleted ='0' order by c.SubTopicSequenceNo ;";
        ArrayList<SubTopic> subTopicsList = new ArrayList<SubTopic>();

        Cursor cursor = null;
        try {
            // The bind order is subject, chapter, topic, matching the placeholders in the query,
            // not the parameter order of this method.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{subjectCode, chapterCode, topicCode});

            if (cursor.moveToFirst()) {
                do {
                    SubTopic subTopic = new SubTopic();
                    subTopic.setSubTopicCode(cursor.getString(0));
                    subTopic.setSubTopicDisplayName(cursor.getString(1));
                    // Each sub topic costs one more getModuleContents call, at the "subtopic"
                    // level.
                    subTopic.setModuleVoCol(getModuleContents(chapterCode, topicCode, subTopic.getSubTopicCode(), "subtopic", productContentCode));
                    subTopicsList.add(subTopic);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Failures are ignored; the sub topics read so far are returned.
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return subTopicsList;
    }

    @Override
    public AnswerSheetBatch getAnswerSheetBatch(String testCode, String studentUserCode) {

        AnswerSheetBatch batch = new AnswerSheetBatch();
        String selectQuery = "select * from SubjectiveTestScoreSummaryDetails where TestCode =? and StudentUserCode =?;";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{testCode, studentUserCode});
            if (cursor.moveToFirst()) {

                do {
                    // getColumnIndex returns -1 for a column the row lacks. The read then stops in
                    // the catch, and the batch is returned with only the fields set so far.
                    batch.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(cursor.getString(cursor.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    batch.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    batch.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(cursor.getString(cursor.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(cursor.getString(cursor.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(cursor.getString(cursor.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return batch;
    }

    @Override
    public ArrayList<AnswerSheetItem> getSyncedScoreSummaries(String studentUserCode) {
        ArrayList<AnswerSheetItem> batches = new ArrayList<>();
        String selectQuery = "SELECT s.*,t.TestName FROM SubjectiveTestScoreSummaryDetails s INNER JOIN Test t " +
                "ON s.TestCode = t.TestCode WHERE StudentUserCode = ? AND IsSynced = 1";
        Log.d("scorequery", selectQuery);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{studentUserCode});
            if (cursor.moveToFirst()) {

                do {
                    // A new item is built for each row, unlike the single reused batch in
                    // getAnswerSheetBatch(String, String).
                    AnswerSheetItem batch = new AnswerSheetItem();
                    batch.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(cursor.getString(cursor.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    batch.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    batch.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(cursor.getString(cursor.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(cursor.getString(cursor.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(cursor.getString(cursor.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    batch.setTestName(cursor.getString(cursor.getColumnIndex("TestName")));
                    batches.add(batch);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return batches;
    }

    @Override
    public AnswerSheetBatch getAnswerSheetBatch(String summaryId) {
        AnswerSheetBatch batch = new AnswerSheetBatch();
        String selectQuery = "select * from SubjectiveTestScoreSummaryDetails where SubjPaperCorrectionSummaryId = ?";
        Log.d("scorequery", selectQuery);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{summaryId});
            if (cursor.moveToFirst()) {

                do {
                    batch.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(cursor.getString(cursor.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    batch.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    batch.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(cursor.getString(cursor.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(cursor.getString(cursor.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(cursor.getString(cursor.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(cursor.getString(cursor.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return batch;
    }

    // One flag per table (content activity, test scores, attendance, notes) telling whether
    // unsynced rows exist; four false flags when nothing could be read.
    @Override
    public ArrayList<Boolean> getUnsyncedRecordFlags(String studentUserCode, String batchCode) {
        String selectQuery = "select count(1) from StudentContentActivityIndividualDetails where IsSync = 0 and StudentUserCode = ?" +
                ";";
        String selectQuery2 = "select count(1) from TestScoreIndividualDetails where IsSync = 0 and StudentUserCode = ?" +
                ";";
        String selectQuery3 = "select count(1) from StudentLectureAttendanceDetails where StudentUserCode = ?" +
                " and IsSync = 0;";
        String selectQuery4 = "select count(1) from VNote where VNoteUserCode = ?" +
                " and VNoteIsSynced = 0;";
        // Callers read flags by position: 0 content activity, 1 test scores, 2 attendance, 3
        // notes. count(1) always returns one row, so a full run adds exactly four entries.
        ArrayList<Boolean> unsyncedCounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(selectQuery, new String[]{studentUserCode});

            if (cursor.moveToFirst()) {
                boolean unsyncedVideoActivity = cursor.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedVideoActivity);
            }
            // The cursor variable is reused for each query, so each cursor is closed before the
            // next query runs.
            cursor.close();
            cursor = database.rawQuery(selectQuery2, new String[]{studentUserCode});

            if (cursor.moveToFirst()) {
                boolean unsyncedQuizActivity = cursor.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedQuizActivity);
            }
            cursor.close();
            cursor = database.rawQuery(selectQuery3, new String[]{studentUserCode});

            if (cursor.moveToFirst()) {
                boolean unsyncedAttendanceActivity = cursor.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedAttendanceActivity);
            }
            // The notes table uses its own column names, VNoteUserCode and VNoteIsSynced, instead
            // of StudentUserCode and IsSync.
            cursor.close();
            cursor = database.rawQuery(selectQuery4, new String[]{studentUserCode});

            if (cursor.moveToFirst()) {
                boolean unsyncedNoteActivity = cursor.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedNoteActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        // The padding applies only when nothing was read. A failure partway through leaves a
        // shorter list. For example, an error on the third query returns two flags, not four.
        if (unsyncedCounts.size() == 0) {
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
        }
        return unsyncedCounts;
    }

/*
 * Each method opens its own database handle via getDatabase and, in most methods, calls
 * closeDatabase in finally. Exceptions are printed and swallowed, so callers get an empty or
 * partly filled result instead of an error.
 */

    @Override
    public ContentItem getContentItem(String testCode, String userCode) {

        ContentItem content = new ContentItem();
        // Placeholders bind in text order: the StudentUserCode join comes before the TestCode
        // filter, so the arguments are user code then test code.
        String testDetails = " SELECT c.*, t.TestStatus,t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount, te.IsTextSolution, te.IsAVSolution ,te.PaperQuestionCode,te.TestUpdateStatus " +
                " FROM ContentStructure c  left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode " +
                "and t.StudentUserCode = ?  left outer join Test te on te.TestCode = c.TestCode  WHERE c.TestCode=?  and c.IsDeleted ='0'";
        Log.d("Shree", testDetails);

        Cursor cursor = null;
        try {
            // String.valueOf lets a null code still be bound, matched as the text 'null'
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(testDetails, new String[]{String.valueOf(userCode), String.valueOf(testCode)});
            // Every row is written into the same ContentItem, so the last matching row wins. With
            // no rows, an empty ContentItem is returned, never null.
            if (cursor.moveToFirst()) {
                do {
                    content.setModuleCode( cursor.getString( cursor.getColumnIndex("ModuleCode")));
                    content.setIsAssessment(cursor.getString( cursor.getColumnIndex( "IsAssessment")));
                    content.setProductContentDisplayName(cursor.getString( cursor.getColumnIndex("ProductContentDisplayName")));
                    content.setTestCode(cursor.getString( cursor.getColumnIndex( "TestCode")));
                    content.setContentTypeCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    content.setChapterCode(cursor.getString( cursor.getColumnIndex("ChapterCode")));
                    content.setProductContentFileUrl(cursor.getString( cursor.getColumnIndex("ProductContentFileUrl")));
                    content.setProductContentCode(cursor.getString(cursor.getColumnIndex( "ProductContentCode")));
                    content.setDimension2(cursor.getString( cursor.getColumnIndex("Dimension2")) );
                    content.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    content.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    content.setDimension3(cursor.getString( cursor.getColumnIndex("Dimension3")) );
                    content.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    content.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    content.setContentStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                    content.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                    content.setTestCategoryName(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    content.setTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                    content.setTestAttemptCount(cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                    content.setTotalRating(cursor.getString(cursor.getColumnIndex("ProductContentTotalRating")));
                    // Boolean.parseBoolean yields true only for the text "true" in any case. Null,
                    // "1" or "0" all give false.
                    content.setSecondaryFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsTextSolution"))));
                    content.setPrimaryFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsAVSolution"))));
                    content.setQuestionUpdated(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("TestUpdateStatus"))));
                    content.setQuestionPaperCode(cursor.getString(cursor.getColumnIndex("PaperQuestionCode")));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is null when getDatabase or rawQuery threw, so it is checked before
            // closing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return content;
    }

    @Override
    public void deleteTimeTable(String timeTableId) {

        String deleteQuery = "Delete from TimeTable where TimeTableId = ?";

        try {
            // Arguments bind as objects. A null timeTableId binds as SQL NULL, which matches no
            // row.
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{timeTableId});
            Log.d("shree", deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteTest(String testCode) {
        String deleteQuery = "Delete from Test where TestCode = ?";

        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{testCode});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    @Override
    public String getTimeTableId(String contentCode) {
        String timeTableId = "";
        Cursor cursor = null;
        // The inner join with Test means content whose TestCode has no Test row gives no match. An
        // empty string is then returned.
        String getTimeTableId = "select distinct t.TimeTableId from TimeTable t inner join ContentStructure c on c.LessonPlanCode = t.LessonPlanCode inner join Test te on te.TestCode= c.TestCode  where c.ProductContentCode = ?;";

        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(getTimeTableId, new String[]{String.valueOf(contentCode)});
            // If several distinct ids match, the last one read is returned.
            if (cursor.moveToFirst()) {
                do {
                    timeTableId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return timeTableId;
    }
    @Override
    public ArrayList<RevisionContent> getRevisions(String studentID, String subjectCode) {
        ArrayList<RevisionContent> content = new ArrayList<>();

        // Bind order is ca.UserCode, the inner StudentuserCode, r.UserCode and then SubjectCode.
        // That is why studentID is passed three times before subjectCode.
        String revision = "Select r.*, c.*,s.ContentAccessCount,s.VNotesData ,ca.status from Revision r left join ContentStructure c "+
                "on c.ProductContentCode = r.ProductContentCode   left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ?" +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', " +
                "Rating, VNotesData from StudentContentActivitySummaryDetails where StudentuserCode =" +
                " ? group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode  where r.UserCode = ?"
                + " and r.SubjectCode = ?"
                + " order by r.Sequence";
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(revision, new String[]{String.valueOf(studentID), String.valueOf(studentID),
                    String.valueOf(studentID), String.valueOf(subjectCode)});
            if (cursor.moveToFirst()) {
                do {
                    RevisionContent item = new RevisionContent();
                    item.setRevisionName(cursor.getString(cursor.getColumnIndex("RevisionName")));
                    item.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    item.setAccessCount(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setProductContentFileUrl(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setThumbPath(cursor.getString(cursor.getColumnIndex("ThumbPath")));
                    item.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setDimension2(cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    item.setAvChanged(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged"))));
                    item.setVidDownloadStatus(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")));
                    // A null or non-numeric resume position throws here. The outer catch then ends
                    // the loop, so only the rows added so far are returned.
                    item.setVideoPlayedResumePosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    item.setVideoPlayedResumeWindow(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")));
                    // These helper calls run once per row while the cursor is still open.
                    item.setVNotesList(loadNotes(item.getProductContentCode(), studentID));
                    item.setRevisionAdded(checkRevisionExists(item.getProductContentCode(),false));
                    // Column index 2 is read by position. Changing the select list or the Revision
                    // columns shifts which value this tests.
                    if (TextUtils.isEmpty(cursor.getString(2))) {
                        item.setLocked(true);
                    } else {
                        item.setLocked(!isTimeTableMode(cursor.getInt(cursor.getColumnIndex("Status"))));
                    }
                    content.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return content;
    }

    @Override
    public void deleteRevision(String contentCode, String userCode) {
        // Only the revision for this content and user pair is removed.
        String deleteQuery = "Delete from Revision where  ProductContentCode = ?"
                + " and  UserCode = ? ";

        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{contentCode, userCode});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public ArrayList<VideoContent> getModuleContents(String userCode, String subjectCode) {
        ArrayList<VideoContent> content = new ArrayList<>();
        String moduleContents = "Select c.*,s.ContentAccessCount,s.VNotesData ,ca.status,m.ModuleDisplayName " +
                "from ContentStructure c " +
                " inner join Module m on m.ModuleCode = c.ModuleCode    left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ?" +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', "
                + " Rating, VNotesData,StudentUserCode from StudentContentActivitySummaryDetails where StudentuserCode = ?"
                + " group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode "
                + " where c.SubjectCode = ? and c.ProductContentDownloadState in(1,2)";
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(moduleContents, new String[]{String.valueOf(userCode), String.valueOf(userCode),
                    String.valueOf(subjectCode)});
            if (cursor.moveToFirst()) {
                do {
                    VideoContent item = new VideoContent();
                    // The display name here is the module's name, not the content's.
                    item.setSavedVideoName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                    item.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    item.setAccessCount(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setProductContentFileUrl(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setDimension2(cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    item.setAvChanged(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged"))));
                    item.setVidDownloadStatus(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")));
                    // A null or non-numeric resume position throws, which ends the loop and
                    // returns only the rows collected so far.
                    item.setVideoPlayedResumePosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    item.setVideoPlayedResumeWindow(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")));
                    item.setVNotesList(loadNotes(item.getProductContentCode(), userCode));
                    item.setRevisionAdded(checkRevisionExists(item.getProductContentCode(),false));
                    // Column index 2 is read by position, so reordering the select list changes
                    // which value this tests.
                    if (TextUtils.isEmpty(cursor.getString(2))) {
                        item.setLocked(true);
                    } else {
                        item.setLocked(!isTimeTableMode(cursor.getInt(cursor.getColumnIndex("Status"))));
                    }
                    content.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return content;
    }

    @Override
    public boolean cleanStaleActivity(String appCurrentDate) {
        try {
            // Individual activity rows whose duration, cast to a number, exceeds 10000 are removed
            // before the summary clean-up. Each statement fetches the database through its own
            // getDatabase(DATABASE_OPEN_MODE_WRITABLE) call.
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(" Delete from StudentContentActivityIndividualDetails where cast(Accessduration  as number)>10000;");
            // ContentAccessCount is compared with the text '0'.
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(" Delete from StudentContentActivitySummaryDetails  where ContentAccessCount ='0'");
        } catch (Throwable e) {
            // failures are ignored; the clean-up always reports success
        } finally {
            closeDatabase();
        }
        return true;
    }

    @Override
    public ArrayList<VNote> getUnsyncedVNotes(String productContentCode, String studentCode) {
        ArrayList<VNote> notes = new ArrayList<>();
        String query;
        String[] queryArgs;
        // An empty or null content code widens the query to every unsynced note of the student.
        if (!TextUtils.isEmpty(productContentCode)) {
            query = "SELECT * FROM VNote WHERE VnoteProductContentCode = ?"
                    + " AND VnoteUserCode =? AND VnoteIsSynced = 0 ;";
            queryArgs = new String[]{productContentCode, String.valueOf(studentCode)};
        } else {
            query = "SELECT * FROM VNote WHERE VnoteUserCode =? AND "
                    + "VnoteIsSynced = 0 ;";
            queryArgs = new String[]{String.valueOf(studentCode)};
        }
        Log.d("shree", query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    VNote noteItem = new VNote();
                    noteItem.setNoteId(cursor.getString(cursor.getColumnIndex("VNoteID")));
                    noteItem.setText(cursor.getString(cursor.getColumnIndex("VNoteText")));
                    noteItem.setDateTime(cursor.getString(cursor.getColumnIndex("VnoteDatetime")));
                    // Seek progress, position and total duration are stored as text and parsed. A
                    // null or non-numeric value throws and cuts the list short.
                    noteItem.setSeekBarProgress(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnoteSeekBarProgress"))));
                    noteItem.setContentCode(cursor.getString(cursor.getColumnIndex("VnoteProductContentCode")));
                    noteItem.setImportant(cursor.getInt(cursor.getColumnIndex("VnoteImportant")) == 1);
                    noteItem.setPosition(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnotePosition"))));
                    noteItem.setTotalDuration(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VNoteTotalDuraton"))));
                    noteItem.setMode(cursor.getString(cursor.getColumnIndex("VnoteMode")));
                    noteItem.setSynced(cursor.getInt(cursor.getColumnIndex("VnoteIsSynced")) == 1);
                    notes.add(noteItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return notes;
    }

    @Override
    public void deleteCustomLessonPlan(String timeTableId) {
        // The subquery reads TimeTable, so this must run before deleteTimeTable removes that row.
        // If no TimeTable row matches, LPCode = NULL matches nothing and nothing is deleted. If
        // several match, SQLite uses the first.
        String deleteQuery = "Delete from CustomLessonPlan where  LPCode =           (select LessonPlanCode from TimeTable where TimeTableId = ?)";

        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery, new Object[]{timeTableId});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveDatabaseVersion(String value) {
        // Unlike the other writers, this method never calls closeDatabase.
        try {
            SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues contentValue = new ContentValues();
            contentValue.put("DBVersion", value);

            // The row counts as present only when a non-empty DBVersion exists. A table holding
            // only an empty version row therefore gets a second row inserted.
            if (!isRecordExists("DatabaseVersion", "DBVersion", "DBVersion != '';")) {
                // With CONFLICT_IGNORE, a conflicting insert is skipped without an exception.
                database.insertWithOnConflict("DatabaseVersion", null, contentValue,
                        SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // A null where clause updates every row of DatabaseVersion.
                database.updateWithOnConflict("DatabaseVersion", contentValue, null, null,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getChapterAndSubjectNames(String chapterCode) {
        Cursor cursor = null;
        String chapterName = "", subjectName = "";
        // The array starts as two empty strings, which are returned unchanged when no row matches.
        String[] result = {chapterName, subjectName};
        String query = "select distinct c.ChapterDisplayName,s.SubjectDisplayName from ContentStructure cs inner join Chapter c on cs.ChapterCode = c.ChapterCode"
                + " inner join Subject s on cs.SubjectCode = s.SubjectCode where c.ChapterCode = ?";
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(chapterCode)});
            // With several rows, the last pair read wins. A null display name is stored as null,
            // not as an empty string.
            if (cursor.moveToFirst()) {
                do {
                    chapterName = cursor.getString(0);
                    subjectName = cursor.getString(1);
                    result[0] = chapterName;
                    result[1] = subjectName;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }



/*
 * DataStore backed by SQLite. Every failure is printed and swallowed, so each method returns its
 * default value instead of throwing.
 */



    @Override
    public String[] getProductContentTitles(String productContentCode) {
        // Both slots start as "" so callers get an empty title rather than null when no row
        // matches. Because of the inner join on Subject, no row comes back when the subject is
        // missing.
        String[] titles = new String[]{"", ""};
        String query = "select distinct m.ModuleDisplayName,cs.ProductContentDisplayName,s.SubjectDisplayName from ContentStructure cs left join Module m on cs.ModuleCode = m.ModuleCode inner join Subject s on cs.SubjectCode = s.SubjectCode where cs.ProductContentCode = ?";
        String moduleLabel = null;
        String subjectLabel = null;
        Cursor c = null;
        try {
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(
                    query, new String[]{String.valueOf(productContentCode)});
            if (c.moveToFirst()) {
                // Each row overwrites both slots, so when several rows match, the last one wins.
                do {
                    // The left join leaves ModuleDisplayName null when there is no module. The
                    // product content's own display name is then used as the first title.
                    if (TextUtils.isEmpty(c.getString(c.getColumnIndex("ModuleDisplayName")))) {
                        moduleLabel = c.getString(c.getColumnIndex("ProductContentDisplayName"));
                        titles[0] = moduleLabel;
                    } else {
                        moduleLabel = c.getString(c.getColumnIndex("ModuleDisplayName"));
                        titles[0] = moduleLabel;

                    }

                    subjectLabel = c.getString(c.getColumnIndex("SubjectDisplayName"));
                    titles[1] = subjectLabel;

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return titles;
    }

    @Override
    public void markVNoteSynced(String vnoteCode) {
        // The id is bound as a parameter. An id with no matching row changes nothing and raises no
        // error.
        String query = "Update VNote set VnoteIsSynced = 1" +
                " WHERE VNoteID = ?";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(query, new Object[]{String.valueOf(vnoteCode)});
            Log.d("dbtrace",query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /*Returns, for the given chapterCode, whether content of type 02, of type 04
    *and of types 05/06 exists (in that order), ignoring deleted content*/
    @Override
    public ArrayList<Boolean> getChapterContentTypeFlags(String chapterCode) {
        // Index order 0, 1, 2 is the contract described above, so callers read the flags by
        // position.
        ArrayList<Boolean> visibilityFlags = new ArrayList<>();
        String videoQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode = '02' and IsDeleted ='0'";
        String audioQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode = '04' and IsDeleted ='0'";
        String flipCardQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode in('05','06') and IsDeleted ='0'";
        boolean vidCount = isRecordExists("ContentStructure","ProductContentCode",videoQuery);
        boolean audCount = isRecordExists("ContentStructure","ProductContentCode",audioQuery);
        boolean flipCount = isRecordExists("ContentStructure","ProductContentCode",flipCardQuery);
        visibilityFlags.add(vidCount);
        visibilityFlags.add(audCount);
        visibilityFlags.add(flipCount);
        return visibilityFlags;
    }

    @Override
    public ArrayList<StudyEvent> getUnsyncedGamifications(String userName) {
        Cursor cursor=null;
        // Only rows still marked unsynced for this user are selected. An empty list means nothing
        // is pending or the query failed.
        String selectQuery = "SELECT * FROM Gamification" +
                " WHERE GamificationUserCode" +
                " =?" +
                " AND GamificationIsSynced = "
                + "0" + " ;";
        ArrayList<StudyEvent> studyEvents = new ArrayList<>();
        StudyEvent studyEvent;
        Log.d("dbtrace", selectQuery);
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).
                    rawQuery(selectQuery, new String[]{String.valueOf(userName)});
            if (cursor.moveToFirst()) {
                do {
                    studyEvent = new StudyEvent();
                    studyEvent.setChapterCode(cursor.getString(cursor
                            .getColumnIndex("GamificationChapterCode")));
                    studyEvent.setCreatedDateTime(cursor.getString(cursor
                            .getColumnIndex("GamificationCreatedDateTime")));
                    studyEvent.setEventName(cursor.getString(cursor
                            .getColumnIndex("GamificationEventName")));
                    studyEvent.setEventSeq(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventSeq")));
                    // The raw GamificationIsSynced int goes through isTimeTableMode before
                    // setSynced.
                    studyEvent.setSynced(isTimeTableMode(cursor.getInt(cursor
                            .getColumnIndex("GamificationIsSynced"))));
                    studyEvent.setModuleCode(cursor.getString(cursor
                            .getColumnIndex("GamificationModuleCode")));
                    studyEvent.setProductCode(cursor.getString(cursor
                            .getColumnIndex("GamificationProductCode")));
                    studyEvent.setEventTimeSpent(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventTimespent")));
                    studyEvent.setEventTotalTime(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventTotalTime")));
                    studyEvent.setProductContentCode(cursor.getString(cursor
                            .getColumnIndex("GamificationProductContentCode")));
                    studyEvent.setRating(cursor.getInt(cursor
                            .getColumnIndex("GamificationRating")));
                    studyEvent.setSessionID(cursor.getString(cursor
                            .getColumnIndex("GamificationSessionID")));
                    studyEvent.setSessionTimeSpent(cursor.getInt(cursor
                            .getColumnIndex("GamificationSessionTimespent")));
                    studyEvent.setSubjectCode(cursor.getString(cursor
                            .getColumnIndex("GamificationSubjectCode")));
                    studyEvent.setTestScore(cursor.getString(cursor
                            .getColumnIndex("GamificationTestScore")));
                    studyEvent.setUserCode(cursor.getString(cursor
                            .getColumnIndex("GamificationUserCode")));
                    studyEvents.add(studyEvent);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return studyEvents;
    }

    /*This method is used to get the ContentTypeCodes
    *param moduleCode this is the moduleCode for which user wants the ContentTypeCodes*/
    @Override
    public String[] getContentTypeCodes(String moduleCode) {
        Cursor cursor = null;
        String[] codes = new String[0];
        // DISTINCT keeps each content type code once, however many content items share it.
        String query = "SELECT DISTINCT ContentTypeCode FROM ContentStructure"
                +" WHERE ModuleCode = ? ;";
        Log.d("dbtrace",query);
        try{
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query,new String[]{String.valueOf(moduleCode)});
            // The array is sized from the row count before iterating, so index never runs past its
            // end. If reading fails midway, the remaining slots stay null. On an early failure the
            // empty array from above is returned.
            codes = new String[cursor.getCount()];
            int index = 0;
            if(cursor.moveToFirst()){
                do{
                    codes[index] = cursor.getString(0);
                    index++;
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return codes;
    }

    @Override
    public String getHtmlContent(String productContentCode) {
        Cursor cursor = null;
        // Returns "" when no row matches. When several rows share the code, the last row's
        // HtmlContent is kept.
        String html = "";
        String query = "SELECT * FROM HtmlContents" +
                " WHERE ProductContentCode = ? ;";
        Log.d("dbtrace", query);
        try{
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(
                    query,new String[]{String.valueOf(productContentCode)});
            if (cursor.moveToFirst()) {
                do{
                    html = cursor.getString(cursor.getColumnIndex("HtmlContent"));
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return html;
    }

    /**
     * Runs the given SQL as-is and maps each row to a QuestionAttempt. Returns null, not an empty list,
     * when the query yields no rows or fails before the first row is read, so callers must check
     * for null. If an exception is thrown partway through, the questions built so far are
     * returned.
     */
    ArrayList<QuestionAttempt> queryQuestions(String query) {
        Cursor cursor = null;
        ArrayList<QuestionAttempt> questions = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                questions = new ArrayList<>();
            }
            if (cursor.moveToFirst()) {
                do {
                    QuestionAttempt question = new QuestionAttempt();
                    question.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    question.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    question.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    question.setOption1(orEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    question.setOption2(orEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    question.setOption3(orEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    question.setOption4(orEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    question.setOption5(orEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    question.setOption6(orEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    question.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));
                    question.setRightAns(cursor.getString(cursor.getColumnIndex("RightAns")));
                    question.setAttemptedAns(orEmpty(cursor.getString(cursor.getColumnIndex("AttemptedAnswer"))));
                    question.setQuestionDuration(CommonUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("QuestionDuration"))));
                    question.setUserAnswerOptionOrder(cursor.getString(cursor.getColumnIndex("AnswerOrderSeq")));
                    // Boolean.parseBoolean is true only for "true" in any letter case. Values such
                    // as "1" read as false.
                    question.setIsSkip(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsQuestionSkipped"))));
                    question.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    question.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    question.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    question.setExplanation(orEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    question.setParagraphText(orEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    question.setInstructions(orEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    question.setMatchA(orEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    question.setMatchB(orEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    question.setMatchC(orEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    // AttemptedAnswer has already passed through orEmpty, so isEmpty covers a null
                    // column too. With no attempted answer the question is forced to skipped,
                    // overriding the IsQuestionSkipped value read above.
                    if (!TextUtils.isEmpty(question.getAttemptedAns())) {
                        question.setIsSubmit(true);
                    } else {
                        question.setIsSkip(true);
                    }

                    // Replace image names in the question's texts with the data URI of each image
                    String imageQuery = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";
                    Cursor imageCursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(imageQuery,
                            new String[]{String.valueOf(question.getQuestionCode())});
                    // The image cursor is closed in its own finally so it is released even when a
                    // replacement throws. The outer cursor stays open and keeps iterating.
                    try {
                        if (imageCursor.moveToFirst()) {
                            do {
                                String imageName = imageCursor.getString(imageCursor.getColumnIndex("ImageName"));
                                String dataUri = imageCursor.getString(imageCursor.getColumnIndex("DataUri"));
                                if (question.getParagraphText() != null && question.getParagraphText().contains(imageName)) {
                                    // Each DataUri must contain a double-quoted segment. parts[1]
                                    // is the text between the first two quotes, e.g.
                                    // src="data:image/png;base64,AB" gives
                                    // data:image/png;base64,AB. With no quote the index throws,
                                    // and the outer catch ends the whole load.
                                    String[] parts = dataUri.split("\"");
                                    question.setParagraphText(question.getParagraphText().replace(imageName, parts[1]));
                                }
                                if (question.getQuestionText() != null && question.getQuestionText().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setQuestionText(question.getQuestionText().replace(imageName, parts[1]));
                                }
                                if (question.getOption1() != null && question.getOption1().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption1(question.getOption1().replace(imageName, parts[1]));
                                }
                                if (question.getOption2() != null && question.getOption2().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption2(question.getOption2().replace(imageName, parts[1]));
                                }
                                if (question.getOption3() != null && question.getOption3().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption3(question.getOption3().replace(imageName, parts[1]));
                                }
                                if (question.getOption4() != null && question.getOption4().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption4(question.getOption4().replace(imageName, parts[1]));
                                }
                                if (question.getOption5() != null && question.getOption5().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption5(question.getOption5().replace(imageName, parts[1]));
                                }
                                if (question.getOption6() != null && question.getOption6().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption6(question.getOption6().replace(imageName, parts[1]));
                                }
                                if (question.getExplanation() != null && question.getExplanation().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setExplanation(question.getExplanation().replace(imageName, parts[1]));
                                }
                                if (question.getMatchA() != null && question.getMatchA().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchA(question.getMatchA().replace(imageName, parts[1]));
                                }
                                if (question.getMatchB() != null && question.getMatchB().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchB(question.getMatchB().replace(imageName, parts[1]));
                                }
                                if (question.getMatchC() != null && question.getMatchC().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchC(question.getMatchC().replace(imageName, parts[1]));
                                }
                            } while (imageCursor.moveToNext());
                        }
                    } finally {
                        imageCursor.close();
                    }
                    questions.add(question);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The database is closed only after the outer cursor, because every per-question image
            // lookup above reused it.
            closeDatabase();
        }
        return questions;
    }

    /**
     * Always returns a VNote, never null. When no row matches, or the read fails, its fields keep
     * their defaults, or whatever was set before the failure.
     */
    public VNote getVNote(String vnoteCode) {
        VNote vNote = new VNote();
        String query = "SELECT * FROM VNote" +
                " WHERE VNoteID =? ;";
        Log.d("dbtrace",query);
        Cursor c = null;
        try{
            c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(
                   query,new String[]{String.valueOf(vnoteCode)});
            if (c.moveToFirst()) {
                do{
                    vNote.setVNoteId(c.getString(c.getColumnIndex("VNoteID")));
                    vNote.setText(c.getString(c.getColumnIndex("VNoteText")));
                    vNote.setDateTime(c.getString(c.getColumnIndex("VnoteDatetime")));
                    // Double.parseDouble throws on a null or non-numeric column. The catch below
                    // then leaves the remaining fields unset.
                    vNote.setSeekBarProgress(Double.parseDouble(c.getString(c.getColumnIndex("VnoteSeekBarProgress"))));
                    vNote.setProductContentCode(c.getString(c.getColumnIndex("VnoteProductContentCode")));
                    // Only the stored value 1 counts as important; any other number reads as
                    // false.
                    vNote.setImportant(c.getInt(c.getColumnIndex("VnoteImportant")) == 1);
                    vNote.setPosition(Double.parseDouble(c.getString(c.getColumnIndex("VnotePosition"))));
                    vNote.setTotalDuration(Double.parseDouble(c.getString(c.getColumnIndex("VNoteTotalDuraton"))));
                    vNote.setMode(c.getString(c.getColumnIndex("VnoteMode")));
                    // As with VnoteImportant, only 1 means synced. markVNoteSynced writes exactly
                    // that value.
                    vNote.setSynced(c.getInt(c.getColumnIndex("VnoteIsSynced")) == 1);
                }while (c.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return vNote;
    }



}
