/*
 * Shows a list of boards and forwards the product picked in the adapter to the host activity
 * through BoardSelectionListener. onAttach casts the host context to that listener and onDetach
 * clears it. The adapter is created in onActivityCreated and filled later by showBoards, which
 * does nothing while the view has not been created.
 */
package com.quanenia.robomateplus.learning.fragments;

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
import com.quanenia.robomateplus.listener.ResultCallback;
import com.quanenia.robomateplus.learning.adapter.CourseBoardAdapter;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class CourseBoardListFragment extends Fragment implements ResultCallback {

   RecyclerView recyclerView;
   TextView emptyText;

    BoardSelectionListener listener;

    private CourseBoardAdapter mAdapter;

    public CourseBoardListFragment() {
        // Required empty public constructor
    }


    private void initViews(View view) {
        emptyText = (TextView) view.findViewById(R.id.tv_no_course_avl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Passes the adapter's product straight to the host. The listener is null when the host does
     * not implement the interface or after detach.
     */
    @Override
    public void onResult(Product product) {
        listener.onBoardSelected(product);
    }

    public interface BoardSelectionListener {
        public void onBoardSelected(Product selectedProduct);
    }
    /**
     * A null or empty list hides the recycler and shows the empty text. Otherwise the adapter's
     * data is replaced and the list redrawn.
     */
    public void showBoards(ArrayList<Board> boardArrayList) {
        Log.d("SAN", "refresh");
        if (recyclerView != null) {
            Log.d("SAN", "mRecyclerView");
            emptyText.setVisibility(View.VISIBLE);
            if (boardArrayList != null && boardArrayList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                mAdapter.setDataSet(boardArrayList);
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
        CommonUtils.setTypeface2(getActivity(), emptyText, getString(R.string.opensans_regular_2));
        mAdapter = new CourseBoardAdapter(getActivity(), this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface leaves listener null; the trace prints
            // only with the debug flag on.
            listener = (BoardSelectionListener) context;
        } catch (ClassCastException e) {
            if (getResources().getBoolean(R.bool.is_debug_enabled))
                e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board_list, container,  false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
