/*
 * A chapter picker for one subject, hosted as a pager page. It shows the chapters in a one-column
 * list and enables the generate button only while the list adapter reports at least one selected
 * chapter. A click on the enabled button starts GeneratingTestActivity with that selection. The
 * view is inflated in onCreateView and bound in onViewCreated. The chapter list arrives
 * afterwards, when the hosting activity calls setChapters once a background load ends. Both clicks
 * and long clicks toggle a chapter and refresh the button state.
 */
package com.quanenia.roboassessment.testomania;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.model.Chapter;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.testomania.adapter.ChapterListAdapter;
import com.quanenia.roboassessment.testomania.adapter.ChapterSelectionListener;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class ChapterSelectionFragment extends Fragment implements View.OnClickListener,ChapterSelectionListener
{
    //view
    TextView title;
    Button generateTestButton;
    ChapterListAdapter chapterAdapter;
    /**
     * chapters holds the list given through setChapters. The button state and the outgoing intent
     * read the adapter's selectedChapters, not the selectedChapters field set in initViews.
     */
    ArrayList<Chapter> chapters,selectedChapters;
    RecyclerView chapterList;

    private void applyFonts()
    {
        CommonUtils.setTypeface2(getActivity(), title, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), generateTestButton, getString(R.string.opensans_regular_2));
    }

    private void initViews(View v){
        selectedChapters=new ArrayList<>();
        title = (TextView) v.findViewById(R.id.testo_title);
        generateTestButton = (Button) v.findViewById(R.id.btnGenerateTest);
        chapterList=(RecyclerView) v.findViewById(R.id.chapterListRecycler);

        chapterList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single vertical column.
        chapterList.setLayoutManager((new GridLayoutManager(getActivity(), 1)));

        CommonUtils.setPressableBackground(
                getActivity(), generateTestButton, 0, R.color.testo_back_color,
                R.color.testo_button_pressed_color, R.color.transparent_bg,
                R.color.transparent_bg);

        // Alpha 0.5 marks the disabled state on screen and alpha 1 the enabled one. Every place
        // that changes the enabled flag sets the matching alpha with it.
        generateTestButton.setEnabled(false);
        generateTestButton.setAlpha(0.5f);
        chapterAdapter=new ChapterListAdapter(getActivity(),this);
        // The fragment may not hold its chapters yet at this point. The real list normally comes
        // later through setChapters.
        chapterAdapter.setChapters(chapters);
        chapterList.setAdapter(chapterAdapter);

        if(chapterAdapter.selectedChapters.size()<=0){
            generateTestButton.setEnabled(false);
            generateTestButton.setAlpha(0.5f);
        }else{
            generateTestButton.setEnabled(true);
            generateTestButton.setAlpha(1f);
        }
    }

    private void setClickListeners(){
        generateTestButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_testo_chapter_selection, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        applyFonts();
        setClickListeners();
    }

    @Override
    public void onClick(View view)
    {
        if(view == generateTestButton)
        {
            // The button is disabled while nothing is selected, so this check is a second guard.
            // Without a selection the user gets a toast instead of a launch.
            if(chapterAdapter.selectedChapters.size()>0){
                Intent genTestIntent=new Intent(getActivity(),GeneratingTestActivity.class);
                // The receiving activity has to read the selection under the key
                // "SelectedChapterList".
                genTestIntent.putExtra("SelectedChapterList",chapterAdapter.selectedChapters);
                startActivity(genTestIntent);
            }else{
                CommonUtils.showToast(getActivity(),"Please select chapter(s) to continue.", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * The toggle happens first so that the count reflects the new state. For example, tapping
     * chapter 2 with nothing selected gives a size of 1 and enables the button, and tapping it
     * again gives 0 and disables it.
     */
    private void updateGenerateButton(int position){
        chapterAdapter.toggleSelection(position);
        if(chapterAdapter.getSelectedItems().size()<=0){
            generateTestButton.setEnabled(false);
            generateTestButton.setAlpha(0.5f);
        }else{
            generateTestButton.setEnabled(true);
            generateTestButton.setAlpha(1f);
        }
    }

    @Override
    public boolean onChapterLongClick(int position)
    {
        updateGenerateButton(position);

        // Returning true marks the long click as consumed, so it does not also fire a normal
        // click.
        return true;
    }

    @Override
    public void onChapterClick(int position) {
        updateGenerateButton(position);
    }

    /**
     * The activity's ChapterLoadTask calls this on the UI thread. It uses chapterAdapter and
     * generateTestButton, so initViews must already have run.
     */
    public void setChapters(ArrayList<Chapter> chapters){
        this.chapters=chapters;
        chapterAdapter.setChapters(this.chapters);
        chapterAdapter.notifyDataSetChanged();
        // The button is first reset to disabled. The check below re-enables it only if the adapter
        // still reports selected chapters after the new data.
        generateTestButton.setEnabled(false);
        generateTestButton.setAlpha(0.5f);

        if(chapterAdapter.selectedChapters.size()<=0){
            generateTestButton.setEnabled(false);
            generateTestButton.setAlpha(0.5f);
        }else{
            generateTestButton.setEnabled(true);
            generateTestButton.setAlpha(1f);
        }
    }
}
