/*
 * Shows a list of ProductDetails in a vertical RecyclerView backed by DashboardAdapter and routes
 * the adapter's item callbacks to other screens. The list arrives through fragment arguments set
 * by newInstance and is bound in onActivityCreated, after onCreateView has found the views.
 * showTestList binds later lists the same way, and a null or empty list shows the no-data text
 * instead. onItemClick asks the server to assign a sample test, and this fragment's onSyncStart
 * then opens DynamicTestListActivity with the product code and series name saved before the call.
 * onItemChanged logs in with stored credentials and opens a store page in WebViewActivity.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.core.session.ApiManager;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.ItemCallback;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;
import com.quanenia.roboassessment.dynamicTest.adapter.DashboardAdapter;
import com.quanenia.roboassessment.model.ProductDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorritra.WebViewActivity;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class DynamicTestFragment extends Fragment implements SyncListener, ItemCallback{

    /**
     * Bundle key shared by newInstance, which writes the list, and onActivityCreated, which reads
     * it back.
     */
    private static final String EXTRA_TEST_LIST = "test_list";
    DashboardAdapter adapter;
    RecyclerView testList;
    TextView emptyText;
    AssessmentResponseParser presenter;
    /**
     * Set by onItemClick before the assign request, then read and cleared by onSyncStart, so these
     * carry the tapped product across the asynchronous call; a second tap before the reply
     * overwrites them.
     */
    String productCode;
    String testSeriesName;

    public DynamicTestFragment() {
    }

    /**
     * The list is stored as one Serializable extra, so its runtime class must implement
     * Serializable, as ArrayList does; otherwise the cast throws ClassCastException here.
     */
    public static DynamicTestFragment newInstance(List<ProductDetails> list) {

        final DynamicTestFragment fragment = new DynamicTestFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TEST_LIST, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_dashboard, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        presenter=new AssessmentResponseParser();
        testList = (RecyclerView) view.findViewById(R2.id.recyclerView);
        testList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        testList.setLayoutManager(linearLayoutManager);
        emptyText=(TextView) view.findViewById(R2.id.tv_no_data);
    }

    /**
     * With no network only a toast is shown. Otherwise the stored user name and password go to
     * loginUser, and a progress dialog stays up until either callback of the anonymous listener
     * dismisses it. onSyncStart builds and opens the store URL, and onSyncEnd reports the item's
     * name.
     */
    private void openStore(final ProductDetails productDetails) {
        if(CommonUtils.isNetworkConnected(getActivity())){

            final String username= PrefUtils.getString("pref_key_user_name","",getActivity());
            String password=PrefUtils.getString("pref_key_user_password","",getActivity());

            CommonUtils.showProgressDialog(getResources().getString(R2.StringKeys.al_please_wait),getActivity());
            ApiManager.getInstance(getActivity()).getService().loginUser(username, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {
                    CommonUtils.dismissProgressDialog();

                    HashMap<String, Object> trackiOMap = new HashMap<>();
                    trackiOMap.put("Action_performed","online_store_dynamic_test");
                    CommonUtils.trackEvent(getActivity(),trackiOMap,"General_Action");

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    String authtoken= PrefUtils.getString("pref_key_user_token","",getActivity());
                    // The URL template comes from preferences and falls back to the bundled
                    // resource; String.format fills its placeholders in order with course code,
                    // product code and token, so the template must expect that order. The token is
                    // read inside the callback, so it is whatever is stored when the login reply
                    // arrives.
                    String StoreUrl= String.format(PrefUtils.getString("pref_store_url_dynamic_test",getResources().getString(R2.StringKeys.store_url_dynamic_test),getActivity()),productDetails.getCourseCode(),productDetails.getProductCode(),authtoken);
                    intent.putExtra("url", StoreUrl);
                    intent.putExtra("isbackEnabled", false);
                    intent.putExtra("statusbartype", "ST");
                    intent.putExtra("showLoader", true);
                    intent.putExtra("showHeader", "");
                    startActivity(intent);

                    // the auth token is masked before logging
                    if (getResources().getBoolean(R2.bool.is_debug_enabled))
                        Log.d("StoreUrl",TextUtils.isEmpty(authtoken) ? StoreUrl : StoreUrl.replace(authtoken, "***"));

                }

                @Override
                public void onSyncEnd(SyncItem syncItem) {
                    CommonUtils.dismissProgressDialog();
                    // Only a non-null, non-empty name is shown, so a reply without a message just
                    // closes the dialog.
                    if(syncItem!=null && syncItem.getName()!=null && !syncItem.getName().equals("")){
                        CommonUtils.showToast(getActivity(),syncItem.getName(),Toast.LENGTH_SHORT,Gravity.CENTER);
                    }
                }
            });
        } else {

            CommonUtils.showToast(getActivity(),getResources().getString(R2.StringKeys.al_no_internet_msg),Toast.LENGTH_LONG,Gravity.CENTER);
        }
    }

    /**
     * End callback for the assign request started in onItemClick; unlike the store listener it has
     * no checks, so syncItem is expected to be non-null.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(getActivity(),syncItem.getName(),Toast.LENGTH_SHORT,Gravity.CENTER);
    }

    /**
     * Only DYNAMIC_ASSIGN_SAMPLE_TEST is acted on; any other request type falls through the switch
     * with no effect.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        switch (syncItem.getRequest())
        {
            case DYNAMIC_ASSIGN_SAMPLE_TEST:
                CommonUtils.dismissProgressDialog();
                Intent intent=new Intent(getActivity(), DynamicTestListActivity.class);
                intent.putExtra("productCode",productCode);
                intent.putExtra("testSeriesName",testSeriesName);
                intent.putExtra("type","P");
                startActivity(intent);
                // Cleared after the launch so a later response cannot reopen the list with a stale
                // product.
                productCode=null;
                testSeriesName=null;
                break;

        }
    }

    /**
     * Ignores the product passed in and opens the same sample report URL from resources every
     * time, with back navigation enabled and a resource header.
     */
    @Override
    public void onProductSelected(ProductDetails productDetails) {
        Intent intent=new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", getResources().getString(R2.StringKeys.dynamic_test_sample_report_url));
        intent.putExtra("isbackEnabled", true);
        intent.putExtra("statusbartype", "D");
        intent.putExtra("showLoader", true);
        intent.putExtra("showHeader", getResources().getString(R2.StringKeys.dyn_sample_report_header));
        startActivity(intent);
    }

    @Override
    public void onItemClick(Object obj) {
        if(CommonUtils.isNetworkConnected(getActivity())) {
            // The cast assumes the adapter passes a ProductDetails; any other object throws
            // ClassCastException.
            ProductDetails productDetails = (ProductDetails) obj;
            productCode = productDetails.getProductCode();
            testSeriesName = productDetails.getTestSeriesName();
            CommonUtils.showProgressDialog(getResources().getString(R2.StringKeys.al_please_wait),getActivity());
            // This fragment is the listener, so the reply arrives in onSyncStart or onSyncEnd
            // above; the saved fields must be set before this call.
            ApiManager.getInstance(getActivity()).getService().fetchDynamicAssignSampleTest(CommonUtils.getUserCode(getActivity()), productDetails.getProductCode(), AppScreen.RequestType.DYNAMIC_ASSIGN_SAMPLE_TEST,this);
        } else {
            CommonUtils.showToast(getActivity(),getResources().getString(R2.StringKeys.al_no_internet_msg),Toast.LENGTH_LONG,Gravity.CENTER);
        }
    }

    /**
     * Opens the same list screen as the assign flow, but directly, with no server call and without
     * the saved fields; the type argument is not used.
     */
    @Override
    public void onItemSelected(Object obj, int type) {
        ProductDetails productDetails = (ProductDetails) obj;
        Intent intent=new Intent(getActivity(), DynamicTestListActivity.class);
        intent.putExtra("productCode",productDetails.getProductCode());
        intent.putExtra("testSeriesName",productDetails.getTestSeriesName());
        intent.putExtra("type","P");
        startActivity(intent);
    }

    public void showTestList(ArrayList<ProductDetails> list){
        // Does nothing once the fragment is detached, since the activity needed by the adapter may
        // be gone. Each call builds a new adapter instead of updating the old one.
        if(getActivity()!=null && isAdded()) {
            if (list != null && list.size() > 0) {
                testList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                adapter = new DashboardAdapter(getActivity(), this);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                testList.setAdapter(adapter);
            } else {
                testList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same direct launch as onItemSelected.
     */
    @Override
    public void onItemRemoved(Object obj, int type) {
        ProductDetails productDetails = (ProductDetails) obj;
        Intent intent=new Intent(getActivity(), DynamicTestListActivity.class);
        intent.putExtra("productCode",productDetails.getProductCode());
        intent.putExtra("testSeriesName",productDetails.getTestSeriesName());
        intent.putExtra("type","P");
        startActivity(intent);
    }

    /**
     * Hands the product to the login-then-store flow in openStore.
     */
    @Override
    public void onItemChanged(Object obj, int type) {
        ProductDetails productDetails = (ProductDetails) obj;
        openStore(productDetails);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so testList and emptyText are already bound. With no arguments
        // the views keep the visibility the layout gives them, and the cast from getSerializable
        // is unchecked.
        Bundle args = getArguments();
        if(args!=null) {
            List<ProductDetails> list = (List<ProductDetails>) args.getSerializable(EXTRA_TEST_LIST);
            if (list != null && list.size() > 0) {
                testList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                adapter = new DashboardAdapter(getActivity(), this);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                testList.setAdapter(adapter);
            } else {
                testList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
