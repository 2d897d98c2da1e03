/*
 * Lists the current user's products from the student database in a vertical RecyclerView, or shows
 * a no-data label when the list is empty. Views are bound in onCreateView, the adapter is attached
 * in onActivityCreated, and loading runs in an AsyncTask. Its background step stores the query
 * result in the mProductList field, and onPostExecute, on the UI thread, reads that field to
 * choose which view to show. Item clicks are ignored.
 */
package com.quanenia.robomateplus.learning;

import android.app.Dialog;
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

import com.quanenia.core.session.DataManager;
import com.quanenia.model.Product;
import com.quanenia.mtbookshelf.adapter.ProductAdapter;
import com.quanenia.robomateplus.listener.OnItemClickListener;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class ProductValidityFragment extends Fragment implements OnItemClickListener {
    View rootView = null;
    protected RecyclerView recyclerView;
    private ArrayList<Product> mProductList;
    private ProductAdapter mProductAdapter;
    private Dialog mDialog;
    TextView noDataView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_product, container,
                false);

            // rootView must be assigned first, since bindViews looks up its children there.
            bindViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(){
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerView_product_validity);
        noDataView = (TextView) rootView.findViewById(R.id.txt_product_no_data);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only while the fragment is attached to an activity.
        if (getActivity() != null && isAdded()) {
            // Tells the RecyclerView that changes to its items do not change its own size.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The adapter starts empty and receives its products only when loading finishes.
            mProductAdapter = new ProductAdapter(getActivity(), this,false);
            recyclerView.setAdapter(mProductAdapter);

            loadProducts();
        }
    }

    private void loadProducts() {
        // The context is taken before the task starts, so the background thread uses the activity
        // present at launch.
        final Context context = getActivity();
        final String dbName = getResources().getString(R.string.student_db_name);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... values) {
                // The returned string is always empty; the data travels through mProductList,
                // which onPostExecute reads after doInBackground finishes.
                String result = "";
                mProductList = DataManager.getInstance(context).getStudentDb(dbName)
                        .getProducts(CommonUtils.getUserCode(context));
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            private void showResult(String result) {
                // Only a non-null empty list shows the no-data label; a null list takes the else
                // branch and is handed to the adapter as it is.
                if (mProductList != null && mProductList.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The list is passed first and then the adapter is told to redraw.
                    mProductAdapter.setProducts(mProductList);
                    mProductAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
