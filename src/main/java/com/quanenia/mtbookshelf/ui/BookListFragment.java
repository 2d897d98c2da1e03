/*
 * Shows the bookshelf as a RecyclerView list and opens book details, either in a detail container
 * inside its own layout (two-pane) or by starting BookDetailActivity. The host passes books
 * through showBooks, which rebuilds the adapter, records the subscription state and, in two-pane
 * mode, opens the remembered position at once; filterBooks then works on that adapter. A tap goes
 * through openBookDetail, which shows a subscription-expired popup instead when the subscription
 * has run out and refuses while a download is running. The popup's subscribe button leads to
 * sign-in or to the store, depending on whether a product code is stored.
 */
package com.quanenia.mtbookshelf.ui;

import com.artifex.core.ReaderSession;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quanenia.mtbookshelf.R;
import com.quanenia.mtbookshelf.adapter.BookShelfAdapter;
import com.quanenia.mtbookshelf.adapter.ItemClickListener;
import com.quanenia.mtbookshelf.model.Book;
import android.support.v7.widget.DividerItemDecoration;
import lorritra.WebViewActivity;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;

public class BookListFragment extends Fragment {

    /**
     * This is set in bindViews when the inflated layout contains item_detail_container, and it
     * chooses inline details over a new activity.
     */
    private boolean mTwoPane;
    private BookShelfAdapter mBookShelfAdapter;
    private RecyclerView mBookShelfRecyclerView;
    /**
     * An index into the list last passed to showBooks, kept across showBooks calls so the two-pane
     * selection survives a reload.
     */
    int selectedPosition = 0;
    /**
     * This holds the last value from showBooks, gates every tap in openBookDetail and is forwarded
     * to the detail screen.
     */
    boolean subscriptionExpired;
   TextView emptyView;
    /**
     * Builds the expired-subscription popup: it styles the views through CommonUtils, fills the
     * message from stored preferences and wires the subscribe and close buttons. Touches outside
     * the dialog do not close it.
     */
    private void showSubscriptionExpiredDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.popup_subscription_expired);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.subs_expired_pop_container);

        TextView title = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView close = (TextView) dialog.findViewById(R.id.tvClose);
        TextView heading1 = (TextView) dialog.findViewById(R.id.heading1);
        TextView heading2 = (TextView) dialog.findViewById(R.id.heading2);
        TextView heading3 = (TextView) dialog.findViewById(R.id.heading3);
        heading3.setVisibility(View.GONE);
        Button btnSubscribe = (Button) dialog.findViewById(R.id.btn_popup_subscribe);

        container.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{4, 4, 4, 4, 4, 4, 4, 4}, 2, Color.TRANSPARENT));
        CommonUtils.setTextViewStyle(getActivity(), close, "x", Color.BLACK, Color.TRANSPARENT, getResources().getDimension(R.dimen.close_button_size));
        CommonUtils.setTypeface2(getActivity(), title, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), heading1, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), heading2, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), heading3, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), btnSubscribe, getString(R.string.opensans_regular_2));
        CommonUtils.setPressableBackground(getActivity(), btnSubscribe, 0, R.color.referal_dialog_color, R.color.referal_button_pressed, R.color.transparent_bg, R.color.transparent_bg);


        // The message is built from stored dates only when validityfilter is "D" (ignoring case)
        // or unset, since the default is "D". Any other value uses the free-trial expiry string.
        if (PrefUtils.getPrefString("validityfilter", "D", getActivity()).equalsIgnoreCase("D")) {
            SimpleDateFormat formatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            // Both dates must be non-empty. They are stored as yyyy-MM-dd and shown as the day,
            // the full English month name and the year.
            if (!TextUtils.isEmpty(PrefUtils.getPrefString("productstartdate", "", getActivity())) && !TextUtils.isEmpty(PrefUtils.getPrefString("productenddate", "", getActivity()))) {
                SimpleDateFormat formatDDMMMMMYYYY = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                Date parseStartdDate;
                try {
                    parseStartdDate = formatYYYYMMDD.parse(PrefUtils.getPrefString("productstartdate", "", getActivity()));
                    Date parseendDate = formatYYYYMMDD.parse(PrefUtils.getPrefString("productenddate", "", getActivity()));
                    heading1.setText("Your current subscription has expired on " + formatDDMMMMMYYYY.format(parseendDate) + ".");
                    heading3.setText("Subscribed on: " + formatDDMMMMMYYYY.format(parseStartdDate));
                } catch (ParseException e) {e.printStackTrace();}

            } else {
                heading1.setText("Your current subscription has expired.");
                heading3.setVisibility(View.GONE);
            }

        } else {
            heading1.setText(getResources().getString(R.string.free_video_test_expired_popup_message));
            heading3.setVisibility(View.GONE);
        }

        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty product code sends the user to sign-in first. The dialog is dismissed
                // after either screen is started.
                if (CommonUtils.getProductCode(getActivity()).isEmpty()){
                    openSignIn();
                } else {
                    openStore();
                }
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void bindViews(View rootView) {
        mBookShelfRecyclerView = (RecyclerView) rootView.findViewById(R.id.book_shelf_list);
        // The value 1 is the vertical orientation, which draws a divider between rows.
        mBookShelfRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        emptyView = (TextView)rootView.findViewById(R.id.tv_no_ebook);
        if (rootView.findViewById(R.id.item_detail_container) != null) {
            mTwoPane = true;
        }
    }

    /**
     * Replaces any earlier detail fragment in the child container, so only one is shown, and moves
     * the adapter's highlight to the same position. The argument keys match the ones
     * BookDetailActivity copies from its intent.
     */
    private void showDetailFragment(Book book, int position, boolean showhelp) {
        selectedPosition = position;
        mBookShelfAdapter.setSelectedPosition(selectedPosition);
        Bundle arguments = new Bundle();

        arguments.putInt("position", selectedPosition);
        arguments.putBoolean("book_showhelp", showhelp);
        arguments.putParcelable("book_detail", book);
        arguments.putBoolean("book_is_subscription_expired", subscriptionExpired);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        BookDetailFragment detailFragment = new BookDetailFragment();
        detailFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.item_detail_container, detailFragment);
        fragmentTransaction.commit();
    }

    private void openBookDetail(Book mSelectedBook, int position, boolean showhelp, ImageView bookCoverImage) {
        // The expired check comes first, so an expired subscription shows the popup even while a
        // download runs.
        if (subscriptionExpired) {
            showSubscriptionExpiredDialog();
            return;
        }
        if (ReaderSession.getInstance().isDownloading()) {
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.ebook_book_download_started), Toast.LENGTH_SHORT, Gravity.CENTER);

        } else {
            selectedPosition = position;
            if (mTwoPane) {
                showDetailFragment(mSelectedBook, selectedPosition, showhelp);
            } else {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("position", selectedPosition);
                intent.putExtra("book_detail", mSelectedBook);
                intent.putExtra("book_showhelp", showhelp);
                intent.putExtra("book_is_subscription_expired", subscriptionExpired);
                // The shared-element animation pairs the tapped cover with the view whose
                // transition name is "bookcover" on the detail screen, so that name has to match
                // on both sides.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), bookCoverImage, "bookcover");
                startActivity(intent, options.toBundle());
            }
        }
    }

    private void openSignIn() {
        Intent intent = new Intent(getActivity(), RoboCourseActivity2.class);
        startActivity(intent);
    }


    private void openStore() {

        // The preference defaults to true when unset.
        boolean isNativeStoreEnable = PrefUtils.getPrefBoolean("pref_estore_native", true, getActivity());

        if (isNativeStoreEnable) {
            HashMap<String, Object> ht = new HashMap<String, Object>();
            ht.put("Action_performed", "native_store");
            CommonUtils.trackEvent(getActivity(), ht, "General_Action");


        } else {
            HashMap<String, Object> ht = new HashMap<String, Object>();
            ht.put("Action_performed", "online_store");
            CommonUtils.trackEvent(getActivity(), ht, "General_Action");
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            String userToken = PrefUtils.getPrefString("pref_key_user_token", "", getActivity());
            // The stored URL, or the resource URL as a fallback, is a format pattern filled with
            // the user token and then the course code, in that order. An empty token still
            // formats.
            String storeUrl = String.format(PrefUtils.getPrefString("pref_store_url", getResources().getString(R.string.store_url), getActivity()), userToken, CommonUtils.getCourseCode(getActivity()));
            intent.putExtra("url", storeUrl);
            intent.putExtra("isbackEnabled",false);
            intent.putExtra("statusbartype", "ST");
            intent.putExtra("showLoader", true);
            intent.putExtra("showHeader", "");
            startActivity(intent);
            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                // Keep the user token out of the log
                Log.d("StoreUrl", TextUtils.isEmpty(userToken) ? storeUrl : storeUrl.replace(userToken, "***"));
            }

        }
    }

    public BookListFragment() {
    }

    /**
     * This needs an earlier showBooks call with a non-empty list, because the adapter is created
     * there and is null before.
     */
    public void filterBooks(String searchText) {
        mBookShelfAdapter.filter(searchText);
    }

    public void showBooks(final CopyOnWriteArrayList<Book> books, final boolean showHelp, boolean isSubscriptionExpired) {
        // The flag is stored before the attach check, so it stays current even when the list
        // cannot be drawn yet.
        subscriptionExpired = isSubscriptionExpired;
        // Before the fragment is attached and its view is created there are no views to update, so
        // these books are dropped.
        if(getActivity() == null || !isAdded()) return;
        if (books != null && books.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mBookShelfRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so any filter applied to the previous one is
            // discarded. In two-pane mode the highlight is reapplied from selectedPosition.
            mBookShelfAdapter = new BookShelfAdapter(getActivity(), books, false);
            mBookShelfRecyclerView.setAdapter(mBookShelfAdapter);
            if (mTwoPane) {
                // selectedPosition, 0 on first load, falls back to 0 when beyond the new list.
                if (selectedPosition >= books.size()) {
                    selectedPosition = 0;
                }
                // In two-pane mode the detail pane is filled at once, with no tap needed.
                Book mSelectedBook = books.get(selectedPosition);
                showDetailFragment(mSelectedBook, selectedPosition, showHelp);
            }
            mBookShelfAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position, ImageView v) {
                    // The position indexes the books list passed to this showBooks call, together
                    // with its showHelp flag.
                    Book mSelectedBook = books.get(position);
                    openBookDetail(mSelectedBook, position, showHelp, v);
                }
            });
        } else {
            // A null or empty list shows the empty-state text and hides the list. Any earlier
            // adapter stays attached, so filterBooks still reaches it.
            emptyView.setVisibility(View.VISIBLE);
            mBookShelfRecyclerView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        boolean isPortraitModeEnabled = CommonUtils.isPortraitModeEnabled(getActivity());
        // The portrait layout is used only when portrait mode is enabled and the user agent is not
        // a mobile one. Whichever layout is inflated decides two-pane mode in bindViews.
        if (isPortraitModeEnabled && !CommonUtils.isMobileUserAgent(getActivity()))
            rootView = inflater.inflate(R.layout.fragment_book_list_portrait, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_book_list, container, false);

        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
