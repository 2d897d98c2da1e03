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

/**
 * Singleton DataStore that reads lectures, dates and completion figures and saves tests through
 * CourseDatabaseHelper.
 */
public class SqliteDataStore implements DataStore {
	private static SqliteDataStore mCourseManagerInstance;
	final boolean debugEnabled = true;
	private final int DATABASE_OPEN_MODE_WRITABLE = 1;
	private final int DATABASE_OPEN_MODE_READABLE = 2;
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
	}

	Context context;
	
	/**
	 * Both null and empty input return "".
	 */
	private String nullToEmpty(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}

	private int toInt(boolean value){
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
				group.setDate(dateRepresentation);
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
					schedule.setReason(cursor.getString(cursor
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
					plan.setIsEOC(Boolean.parseBoolean(iseoc));
					schedule.setLessonPlan(plan);

					listSchedule.add(schedule);

				} while (cursor.moveToNext());

				group.setTotalCount(totalCount);
				group.setAttendedCount(checkedCount);
				group.setLectures(listSchedule);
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
                Integer.valueOf(testPaper.isTestUpdated() ? 1 : 0));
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
        float temp = 0;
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
                    temp = (float) (((avCompletion + eomCompletion))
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

        return temp;
    }
	
	private float getSubjectCompletion(String subjectCode, String userCode) {
        String query = "select  SUM(CASE WHEN c.ContentTypeCode = '01'  or c.ContentTypeCode = '09'   or c.ContentTypeCode = '10'   or c.ContentTypeCode = '11' THEN 1 else 0 end) 'AV Lecture', "
                + " SUM( CASE WHEN c.ContentTypeCode = '02'  or c.ContentTypeCode = '04' or c.ContentTypeCode = '05'  or c.ContentTypeCode = '06' or c.ContentTypeCode = '12' THEN 1 else 0 end) 'EOM', "
                + " count(s.ProductContentCode) , count(t.ProductContentCode) from ContentStructure  c  "
                + " left outer join StudentContentActivitySummaryDetails s on c.ProductContentCode = s.ProductContentCode and s.studentusercode = ?"
                + " left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode  and t.TestTotalMarks is not null  and t.studentusercode = ?"
                + " where c.SubjectCode =? and c.ContentTypeCode in('01','02','04','05','06','09','10','11','12') ";
        float temp = 0;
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
                    temp = ((float) (avCompletion + eomCompletion) / (avCount + eomCount)) * 100;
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

        return temp;
    }
}
