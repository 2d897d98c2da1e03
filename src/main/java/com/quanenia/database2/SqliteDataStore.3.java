package com.quanenia.database2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.Subject;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

/**
 * This class is implementation of the {@link DataStore} for Sqlite databases
 */
public class SqliteDataStore implements DataStore
{
    final boolean debugEnabled;
    Context context;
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
                    " and (CS.SubTopicCode=null or CS.SubTopicCode='') and CS.ChapterCode = '" + chapterCode + "' " +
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
            cursor = getDatabase(2).rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    com.quanenia.model.ModuleContent moduleContent = new com.quanenia.model.ModuleContent();
                    moduleContent.a(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    moduleContent.b(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));

                    String contentCount = (cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    // Null, empty or "0" counts as not accessed; any other count, such as "3",
                    // counts as accessed.
                    if (TextUtils.isEmpty(contentCount) || contentCount.equals("0"))
                    {
                        moduleContent.a(false);

                    }
                    else
                    {
                        moduleContent.a(true);
                    }

                    // The int is turned into a string and parsed back, so the value passed on is
                    // the same int getInt returned.
                    moduleContent.b(isTimeTableMode(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged")) + "")));
                    moduleContent.a(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")) + ""));
                    // A NULL resume position becomes 0. Any other value is parsed as a long, and a
                    // non-numeric string throws into the outer catch. Iteration then stops, and
                    // the rows already added are still returned.
                    if (cursor.isNull(cursor.getColumnIndex("ProductContentVidPlayResumePos")))
                    {
                        moduleContent.a(0l);
                    }
                    else
                    {
                        moduleContent.a(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    }
                    moduleContent.b(CommonUtils.parseIntSafe(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")) + ""));
                    moduleContent.c(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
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
    public ArrayList<com.quanenia.model.ContentItem> getChapterContents(String chapterCode,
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
            cursor = getDatabase(2).rawQuery(query, queryArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    com.quanenia.model.ContentItem contentItem = new com.quanenia.model.ContentItem();

                    try
                    {
                        contentItem.i(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                        contentItem.k(cursor.getString(cursor.getColumnIndex("IsAssessment")));
                        // ModuleDisplayName is selected only by the "02" query. When the column is
                        // absent, getColumnIndex returns -1 and getString throws, so the content's
                        // own display name is used instead.
                        try
                        {
                            contentItem.d(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                        }
                        catch ( Exception e )
                        {
                            contentItem.d(cursor.getString(cursor.getColumnIndex("ProductContentDisplayName")));
                        }
                        contentItem.l(cursor.getString(cursor.getColumnIndex("TestCode")));
                        contentItem.j(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                        contentItem.h(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                        contentItem.e(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                        contentItem.c(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                        contentItem.n(cursor.getString(cursor.getColumnIndex("Dimension2")));
                        contentItem.p(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                        contentItem.o(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                        contentItem.q(cursor.getString(cursor.getColumnIndex("Dimension3")));
                        contentItem.s(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                        contentItem.r(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                        contentItem.t(cursor.getString(cursor.getColumnIndex("TestStatus")));
                        contentItem.u(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                        contentItem.m(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                        contentItem.b(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                        contentItem.a(cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                        contentItem.w(cursor.getString(cursor.getColumnIndex("ProductContentTotalRating")));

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
            cursor = getDatabase(2).rawQuery(query, queryArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    Subject subject = new Subject();
                    subject.a(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    subject.b(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    subject.c(cursor.getString(cursor.getColumnIndex("SubjectDisplayName")));
                    subject.d(cursor.getInt(cursor.getColumnIndex("SubjectSequenceNo")) + "");
                    subject.e(cursor.getString(cursor.getColumnIndex("SubjectIconText")));
                    // This default color stays only when SubjectbgColor is null or empty.
                    subject.f("#478fcc");
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("SubjectbgColor"))))
                    {
                        subject.f(cursor.getString(cursor.getColumnIndex("SubjectbgColor")));
                    }

                    if (isNeededCompletionStatus)
                    {
                        // The completion lookup runs while this cursor is still open.
                        subject.a(getSubjectCompletion(subject.a(), studentUserCode));
                    }

                    subject.g(cursor.getString(cursor.getColumnIndex("IsNew")));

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

}
