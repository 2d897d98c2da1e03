/*
 * Shows two lists for one subject, whose code is read from a stored preference: the subject's
 * content items and its subject contents, each in a vertical RecyclerView. onCreateView inflates
 * the layout, looks up the views and styles the icons and titles. onActivityCreated then loads
 * both lists from the DataManager course structure for the current product database and binds
 * them. If a list comes back null or empty, its RecyclerView and container are hidden, so that
 * section vanishes while the other can still show.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.quanenia.robomateplus.learning.adapter.StudyNotesAdapter;
import com.quanenia.robomateplus.learning.adapter.StudyNotesAdapter2;
import com.quanenia.core.session.DataManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class SubjectwiseStudyNotesFragment extends Fragment {


    TextView iconStudyNotes, iconQuestionPaper;
    TextView studyNotesTitle, questionPaperTitle;
    RecyclerView studyNotesList, questionPaperList;
    StudyNotesAdapter questionPaperAdapter;
    StudyNotesAdapter2 studyNotesAdapter;
    LinearLayout questionSetContainer, studyNotesContainer;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subjectwise_study_notes,
                container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void findViews(View v) {
        // Lookups use the inflated view passed in, because getView() stays null until onCreateView
        // returns.
        iconStudyNotes = (TextView) v.findViewById(R.id.txtIconStudyNotes);
        iconQuestionPaper = (TextView) v.findViewById(R.id.txtIconQuestionPaper);
        studyNotesTitle = (TextView) v.findViewById(R.id.txtStudyNotes);
        questionPaperTitle = (TextView) v.findViewById(R.id.txtQuestionPaper);
        studyNotesList = (RecyclerView) v.findViewById(R.id.recyclerView_StudyNotes);
        questionPaperList = (RecyclerView) v.findViewById(R.id.recyclerView_QuestionPaper);
        questionSetContainer = (LinearLayout) v.findViewById(R.id.QuestionSetContainer);
        studyNotesContainer = (LinearLayout) v.findViewById(R.id.StudyNotesContainer);
        // Both icon views get the same glyph text and the title colour.
        CommonUtils.setTextViewStyle(getActivity(), iconStudyNotes,
                "\u00f0", getResources().getColor(R.color.title_text_color),
                0, -1.0F);
        CommonUtils.setTextViewStyle(getActivity(), iconQuestionPaper,
                "\u00f0", getResources().getColor(R.color.title_text_color),
                0, -1.0F);
        CommonUtils.setTypeface2(getActivity(), studyNotesTitle, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), questionPaperTitle, getString(R.string.opensans_regular_2));



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database name and the subject-code preference together choose what is loaded, so the
        // preference must be written before this fragment's activity is created.
        String productDbName = CommonUtils.getProductDbName(getActivity());
        ArrayList<ContentItem> items = DataManager.getInstance(getActivity()).getCourseStructure(productDbName, false).getContentItems(
                PrefUtils.getPrefString("pref_key_course_structure_subject_code", "", getActivity()));

        // Hiding the container as well as the list removes the whole section, not just the empty
        // RecyclerView.
        if (items != null && items.size() > 0) {
            // Each RecyclerView gets its own LinearLayoutManager, since one manager instance
            // cannot be attached to two RecyclerViews.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            studyNotesAdapter = new StudyNotesAdapter2(getActivity());
            studyNotesAdapter.setItems(items);
            studyNotesList.setLayoutManager(layoutManager);
            studyNotesList.setAdapter(studyNotesAdapter);
        } else {
            studyNotesList.setVisibility(View.GONE);
            studyNotesContainer.setVisibility(View.GONE);
        }


        // The course structure is fetched a second time with the same arguments.
        // getSubjectContents feeds the question-paper list through StudyNotesAdapter.
        ArrayList<ContentItem> topicItems = DataManager.getInstance(getActivity()).getCourseStructure(productDbName, false).getSubjectContents(
                PrefUtils.getPrefString("pref_key_course_structure_subject_code", "", getActivity()));

        // The same rule as above applies: null or empty hides the question-paper list and its
        // container.
        if (topicItems != null && topicItems.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            questionPaperAdapter = new StudyNotesAdapter(getActivity());
            questionPaperAdapter.setItems(topicItems);
            questionPaperList.setLayoutManager(layoutManager);
            questionPaperList.setAdapter(questionPaperAdapter);
        } else {
            questionPaperList.setVisibility(View.GONE);
            questionSetContainer.setVisibility(View.GONE);
        }
    }
}
