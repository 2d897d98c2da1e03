/*
 * Shows the message list with a collapsible search bar and routes a tapped message to its detail
 * view. onCreateView inflates the layout, looks up views in initViews and wires the search
 * listeners. onActivityCreated then creates the MessageAdapter with this fragment as its callback
 * and styles the search field, so the views must exist before that step. showMessages feeds new
 * data to the adapter, and onViewUpdate handles taps coming back from it. In the layout where
 * neither isMobileUserAgent nor isPortraitModeEnabled holds, both paths open the detail inside
 * MessageListActivity using the shared selectedPosition; otherwise a tap starts
 * MessageDetailActivity.
 */
package com.quanenia.messages.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.messages.MessageDetailActivity;
import com.quanenia.messages.MessageListActivity;
import com.quanenia.messages.adapter.MessageAdapter;
import com.quanenia.session.AppResources;
import com.quanenia.callback.ViewUpdateListener;
import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;

import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.CommonUtils;

public class MessageListFragment extends Fragment implements View.OnClickListener, ViewUpdateListener {

    /**
     * Null until onActivityCreated, so showMessages and searchMessages depend on running after it.
     */
    private MessageAdapter mAdapter;
    private RecyclerView mRecyclerViewList;
    /**
     * The last list given to showMessages, used to turn a tapped message into its index in the
     * full list.
     */
    private CopyOnWriteArrayList<Message2> mMessageList;

    /**
     * Attachment callbacks need no handling on this screen.
     */
    @Override
    public void onItemUpdate(int position, Attachment assignment) {
    }

    SearchView searchView;


    LinearLayout searchContainer;

    TextView hintText;

    private ImageView mSearchCloseIcon;
    private EditText mEdtSearchText;

    /**
     * Index into the full list, kept across showMessages calls. It starts at 0 so the first
     * message opens by default.
     */
    int selectedPosition = 0;

    private TextView mTvNoData;

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering starts at two characters: "a" leaves the current filter in place, "ab"
            // filters. An empty query only makes the close icon visible.
            if (newText.length() > 1)
                searchMessages(newText);
            if (newText.length() < 1)
                mSearchCloseIcon.setVisibility(View.VISIBLE);
            return true;
        }
    };


    /**
     * Runs after initViews; the null checks cover views the layout may lack.
     */
    private void setSearchClickListeners() {
        if (mSearchCloseIcon != null) {
            mSearchCloseIcon.setOnClickListener(this);
        }
        if (hintText != null) {
            hintText.setOnClickListener(this);
        }
    }

    private void initViews(View view) {
        mRecyclerViewList = (RecyclerView) view.findViewById(AppResources.IdRes.message_recycler_list);
        mTvNoData = (TextView) view.findViewById(AppResources.IdRes.no_message_data);
        searchView = (SearchView) view.findViewById(AppResources.IdRes.searchview);

        searchView.setOnQueryTextListener(queryTextListener);

        // These appcompat ids reach SearchView's internal sub-views, and the lookups may return
        // null, hence the checks below and in onActivityCreated.
        mEdtSearchText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        mSearchCloseIcon = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);

        ImageView searchIcon = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        View searchPlateView = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);

        searchContainer = (LinearLayout) view.findViewById(AppResources.IdRes.search_container);
        hintText = (TextView) view.findViewById(AppResources.IdRes.hint_text_search);

        if (searchPlateView != null) {
            // A transparent drawable replaces both the plate background and the search icon.
            searchPlateView.setBackgroundResource(AppResources.DrawableRes.trans);
        }
        if (searchIcon != null)
            searchIcon.setImageResource(AppResources.DrawableRes.trans);
    }

    @Override
    public void onViewUpdate(Message2 message, int position, final RelativeLayout view,
                             final TextView messageSubject, final TextView messageContent,
                             final TextView messageDate) {

        // The adapter highlight uses the shown position, while this fragment keeps the index in
        // the full list, so showMessages later reopens the same item.
        this.mAdapter.setSelectedPosition(position);
        // indexOf relies on Message2's equality. For example, a match shown at row 2 but stored at
        // index 7 gives 7; no match falls back to the shown position.
        int fullIndex = this.mMessageList != null ? this.mMessageList.indexOf(message) : -1;
        this.selectedPosition = fullIndex >= 0 ? fullIndex : position;

        // Marks the model object itself, which the adapter's list also holds.
        message.setRead(true);

        // In this layout the host must be a MessageListActivity because of the cast; otherwise a
        // separate activity is started.
        if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
            ((MessageListActivity) getActivity()).openMessageDetail(position, message);
        } else {

            Intent messageDetailIntent = new Intent(getActivity(), MessageDetailActivity.class);
            // Passing the message as an extra requires Message2 to be Serializable or Parcelable.
            messageDetailIntent.putExtra("message_detail", message);
            messageDetailIntent.putExtra("message_position", position);

            android.support.v4.util.Pair<View, String> p1;
            // The shared-element animation pairs this row with the view in the detail screen that
            // carries the same transition name.
            p1 = android.support.v4.util.Pair.create(view, "messagecontainer");

            android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), p1);

            startActivity(messageDetailIntent, options.toBundle());

        }
    }

    /**
     * Does nothing until a non-empty list has arrived, so early typing is not filtered.
     */
    public void searchMessages(String queryString) {
        if (this.mMessageList != null && this.mMessageList.size() > 0) {
            this.mAdapter.filter(queryString);
        }
    }

    public void showMessages(CopyOnWriteArrayList<Message2> messageList) {
        // Data that arrives after the fragment is detached is dropped without changing any state.
        if (getActivity() != null && isAdded()) {
            this.mMessageList = messageList;
            if (this.mMessageList != null && this.mMessageList.size() > 0) {
                mRecyclerViewList.setVisibility(View.VISIBLE);
                mTvNoData.setVisibility(View.GONE);
                // The adapter receives the same list reference this fragment keeps.
                this.mAdapter.setItems(this.mMessageList);
                this.mAdapter.notifyDataSetChanged();

                // Reopens the detail at selectedPosition, falling back to the first item when it
                // is no longer a valid index in the new list.
                if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                    // An out-of-range index falls back to 0; for example, selectedPosition 5 with
                    // a new list of 3 opens item 0.
                    if (this.selectedPosition < 0 || this.selectedPosition >= this.mMessageList.size())
                        this.selectedPosition = 0;
                    ((MessageListActivity) getActivity()).openMessageDetail(selectedPosition, this.mMessageList.get(this.selectedPosition));
                }
            } else {
                mRecyclerViewList.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.VISIBLE);
                // With no data, the host receives a null message for the current selectedPosition.
                if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                    ((MessageListActivity) getActivity()).openMessageDetail(selectedPosition, null);
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing this as the ViewUpdateListener routes row taps back to onViewUpdate.
        mAdapter = new MessageAdapter(getActivity(), this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerViewList.setLayoutManager(llm);
        mRecyclerViewList.setAdapter(this.mAdapter);

        // Text colour and hint colour are set after the appearance and before the typeface call.
        if (mEdtSearchText != null) {
            CommonUtils.disableCopyPaste(mEdtSearchText, getActivity());
            mEdtSearchText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            mEdtSearchText.setTextColor(getResources().getColor(AppResources.ColorRes.curriculam_tree_text_dark_color));
            mEdtSearchText.setHintTextColor(getResources().getColor(AppResources.ColorRes.curriculam_tree_text_dark_color));
            CommonUtils.setTypeface2(getActivity(), mEdtSearchText, getResources().getString(AppResources.StringResourceIds.opensans_regular_2));
        }

        if (mSearchCloseIcon != null) {
            mSearchCloseIcon.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.search_close));
        }
    }

    @Override
    public void onClick(View v) {

        // Closing resets the filter to "", which restores the full list, and clears the highlight
        // with -1.
        if (v == mSearchCloseIcon) {
            hintText.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);

            mEdtSearchText.setText("");
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();

            // The filter is reset only while the list is visible, meaning data was shown.
            if (mRecyclerViewList.getVisibility() == View.VISIBLE) {
                if (this.mAdapter != null) {
                    this.mAdapter.filter("");
                    this.mAdapter.setSelectedPosition(-1);
                }
            }
        } else if (v == hintText) {
            // Opening the search clears any text left from an earlier query.
            hintText.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.onActionViewExpanded();
            mEdtSearchText.setText("");
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view.
        View view = inflater.inflate(AppResources.LayoutRes.fragment_message_list, container, false);
        // Views are looked up before listeners are set, because setSearchClickListeners reads the
        // fields initViews fills.
        initViews(view);
        setSearchClickListeners();
        return view;
    }
}
