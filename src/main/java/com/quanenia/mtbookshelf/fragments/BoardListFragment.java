/*
 * Shows a list of boards in a vertical RecyclerView, or an empty-list message when there are none,
 * and passes tapped items to the host activity. onCreateView inflates the layout and binds the
 * views. onActivityCreated then attaches a BoardAdapter that reports taps back through
 * onBookSelected. The host is held as BoardListCallbacks only between onAttach and onDetach.
 * Callers push data with showBoards, which does nothing until the view exists.
 */
package com.quanenia.mtbookshelf.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.model.Board;
import com.quanenia.model.Product;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.adapter.BoardAdapter;
import com.quanenia.mtbookshelf.listeners.BookSelectListener;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class BoardListFragment extends Fragment implements BookSelectListener {

        RecyclerView recyclerView;
        TextView emptyText;
        private BoardAdapter mAdapter;
        /**
         * Host activity, cast in onAttach and cleared in onDetach; receives each selected board.
         */
        BoardListCallbacks callbacks;

private void bindViews(View view) {
        emptyText = (TextView) view.findViewById(AppResources.Id.tv_no_course_avl);
        recyclerView = (RecyclerView) view.findViewById(AppResources.Id.recyclerView);
        // Tells RecyclerView that changes to the adapter's items do not change the RecyclerView's
        // own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        }

@Override
public void onBookSelected(Product item) {
                // The adapter calls this because onActivityCreated passes this fragment as its
                // listener; the product goes to the host unchanged.
                callbacks.onBoardClicked(item);
                }


/**
 * A non-null, non-empty list shows the RecyclerView, replaces the adapter data and redraws every
 * row. Null or an empty list (size 0) hides the list and shows the empty text. Relies on
 * onActivityCreated having created mAdapter.
 */
public void showBoards(ArrayList<Board> boardArray){
    Log.d("ELM","refresh");
    if(recyclerView != null) {
        Log.d("ELM","mRecyclerView");
        emptyText.setVisibility(View.VISIBLE);

        if (boardArray != null && boardArray.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            mAdapter.setData(boardArray);
            mAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}



@Override
public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.setTypeface2(getActivity(), emptyText, getString(AppResources.AppStrings.opensans_regular_2));
        // The adapter is created here, after bindViews has found recyclerView in onCreateView;
        // showBoards uses this instance.
        mAdapter = new BoardAdapter(getActivity(), this);
        recyclerView.setAdapter(mAdapter);
        }

@Override
public void onAttach(Context context) {
        super.onAttach(context);
        try {
        callbacks = (BoardListCallbacks) context;
        } catch (ClassCastException ce) {
        if (getResources().getBoolean(AppResources.Bool.is_debug_enabled)) {
        ce.printStackTrace();
        }
        }
        }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_board_list, container, false);
        bindViews(view);
        return view;
        }

@Override
public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment does not keep the departed activity.
        callbacks = null;
        }

public interface BoardListCallbacks {
    void onBoardClicked(Product boardItem);
}


}
