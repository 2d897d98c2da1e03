/*
 * Shows a vertical list of products for the user code that CommonUtils returns, read from a local
 * database off the main thread. onCreateView inflates the layout and binds the list and
 * empty-message views. onActivityCreated then sets the layout manager and adapter before starting
 * loadProducts, because the load's result goes straight into that adapter. The background task
 * stores its result in mProductList, which onPostExecute reads on the main thread to show either
 * the list or the empty message. Item clicks are received but have no effect.
 */
package com.quanenia.mtbookshelf.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.model.Product;
import com.quanenia.core.session.DataManager;
import com.quanenia.mtbookshelf.AppResources.Id;
import com.quanenia.mtbookshelf.AppResources.Layout;
import com.quanenia.mtbookshelf.AppResources.Strings;
import com.quanenia.mtbookshelf.adapter.ProductAdapter;
import com.quanenia.robomateplus.listener.OnItemClickListener;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class ProductValidityFragment extends Fragment implements OnItemClickListener {
    View rootView = null;
    /**
     * Filled by the background task and read in onPostExecute; it stays null until the first load
     * finishes.
     */
    private ArrayList<Product> mProductList;
    protected RecyclerView recyclerView;
    private ProductAdapter mProductAdapter;
    TextView emptyView;


    /**
     * Needs rootView, so it only works once onCreateView has inflated the layout.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(Id.recyclerView_product_validity);
        emptyView = (TextView) rootView.findViewById(Id.txt_product_no_data);
    }


    private void loadProducts() {

        final Context context = getActivity();
        final String dbName = getResources().getString(Strings.student_db_name);
        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker, so the progress dialog opens before the query and closes once the views are
        // updated.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The context and database name are taken before the task starts, so the
                // fragment may detach while this runs.
                mProductList = DataManager.getInstance(context).openDatabase(dbName).getProducts(CommonUtils.getUserCode(context));
                // onPostExecute ignores this string; the result reaches it through mProductList
                // instead.
                return "";
            }

            @Override
            protected void onPostExecute(String aVoid) {

                CommonUtils.dismissProgressDialog();
                // Only a non-null empty list shows the empty message and hides the list; otherwise
                // the list is shown and the adapter is refreshed with mProductList.
                if (mProductList != null && mProductList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    mProductAdapter.setProducts(mProductList);
                    mProductAdapter.notifyDataSetChanged();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                CommonUtils.showProgressDialog(getResources().getString(Strings.please_wait), getActivity());

            }
        }.execute();


    }


    @Override
    public void onItemClick(View view, int p) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && isAdded()) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The adapter must exist before loadProducts runs, since onPostExecute calls
            // setProducts on it.
            this.mProductAdapter = new ProductAdapter(getActivity(), this, false);
            recyclerView.setAdapter(mProductAdapter);
            loadProducts();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(Layout.fragment_user_product, container, false);
        bindViews();

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
