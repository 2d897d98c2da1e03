/*
 * Full-screen dialog without a title bar that shows slides in a ViewPager with a circle indicator
 * and a bottom bar of actions. The constructor only sets the content view. showSlides must be
 * called next: it builds the pager, binds the mobile or tablet controls, styles them and registers
 * them as click targets. onClick tells controls apart by view identity. The "more details" action
 * posts a toast and, when online, sends a feature request labelled by the current slide. The "call
 * now" action logs an event, sends a "Called" request when online and opens the dialer. The dialog
 * is also the SyncListener for those requests, but its callbacks do nothing.
 */
package com.quanenia.robomateplus.circularslider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.core.session.ApiManager;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.robomateplus.holyheart.R;

import java.util.HashMap;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

public class LinkSlideShowDialog extends Dialog implements View.OnClickListener, SyncListener {
    Button moreDetailButton;
    TextView callTextView, callIconView, backButton, titleView, featureTextView;
    LinearLayout tabletBottomLayout, mobileBottomLayout, callNowLayout;
    private Context mContext;
    int pageIndex;
    ViewPager viewPager;
    SlideShowPagerAdapter pagerAdapter;
    CirclePageIndicator indicator;

    public LinkSlideShowDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.link_slide_show);
        // Applied after setContentView, so the window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCancelable(true);

    }

    /**
     * The click targets are assigned only here, so onClick cannot match any control before this
     * runs.
     */
    public void showSlides(String[] content, int page) {
        pageIndex = page;
        pagerAdapter = new SlideShowPagerAdapter(mContext, content, false);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // page is a zero-based index into content, chosen before the indicator is attached.
        viewPager.setCurrentItem(page);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setRadius(7.5f);
        indicator.setFillColor(Color.parseColor("#576D8C"));
        indicator.setPageColor(Color.parseColor("#DDDDDC"));
        indicator.setViewPager(viewPager);

        tabletBottomLayout = (LinearLayout) findViewById(R.id.feature_bottom_tablet);
        mobileBottomLayout = (LinearLayout) findViewById(R.id.feature_bottom_mobile);
        backButton = (TextView) findViewById(R.id.feature_back_button);
        featureTextView = (TextView) findViewById(R.id.feature_text);

        // Portrait binds the *_mobile ids and hides the tablet bar; landscape binds the tablet ids
        // and hides the mobile bar. Only the visible set receives listeners.
        if (CommonUtils.isPortraitModeEnabled(mContext)) {
            moreDetailButton = (Button) findViewById(R.id.more_Detail_mobile);
            callTextView = (TextView) findViewById(R.id.txtCallText_mobile);
            callIconView = (TextView) findViewById(R.id.txtCallIcon_mobile);
            tabletBottomLayout.setVisibility(View.GONE);
            callNowLayout = (LinearLayout) findViewById(R.id.call_now_mobile);
        } else {
            moreDetailButton = (Button) findViewById(R.id.more_Detail);
            callTextView = (TextView) findViewById(R.id.txtCallText);
            callIconView = (TextView) findViewById(R.id.txtCallIcon);
            mobileBottomLayout.setVisibility(View.GONE);
            callNowLayout = (LinearLayout) findViewById(R.id.call_now);
        }


        // The title id comes from the video SDK's R class, not the app's.
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        CommonUtils.setTypeface2(mContext, moreDetailButton, mContext.getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(mContext, callTextView, mContext.getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTextViewStyle(mContext, backButton, "~", Color.parseColor("#643D16"), 0, -1f);
        CommonUtils.setTextViewStyle(mContext, callIconView, "\u0148", Color.WHITE, 0, -1f);
        CommonUtils.setTypeface2(mContext, titleView, mContext.getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(mContext, featureTextView, mContext.getResources().getString(R.string.opensans_regular_2));
        // All three controls share this dialog as listener; onClick compares the clicked view
        // against these fields.
        moreDetailButton.setOnClickListener(this);
        callNowLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSyncStart(SyncItem id) {

    }

    @Override
    public void onSyncEnd(SyncItem id) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        if (v == moreDetailButton) {
            // The toast appears even when offline and no request is sent.
            CommonUtils.showToast(mContext, "You query has been posted successfully. ExampleApp support team will shortly contact you. Thank you for showing interest in ExampleApp", Toast.LENGTH_LONG, Gravity.CENTER);
            if (CommonUtils.isNetworkConnected(mContext)) {
                // The slide currently shown decides the request; page 5 sends "Network" and
                // any other page sends "CallMe".
                if (viewPager.getCurrentItem() == 5)

                    ApiManager.getInstance(mContext).getDataService().sendFeatureRequest("Network", AppScreen.RequestType.USER_SEND_FEATURE_ACK, this);
                else
                    ApiManager.getInstance(mContext).getDataService().sendFeatureRequest("CallMe", AppScreen.RequestType.USER_SEND_FEATURE_ACK, this);
            }

        } else if (v == callNowLayout) {
            HashMap<String, Object> vars = new HashMap<String, Object>();
            vars.put("Action_performed", "SupportCall");
            CommonUtils.trackEvent(mContext, vars, "Initiate_Call");
            // The dialer still opens offline; only the acknowledgement request needs a network.
            if (CommonUtils.isNetworkConnected(mContext))
                ApiManager.getInstance(mContext).getDataService().sendFeatureRequest("Called", AppScreen.RequestType.USER_SEND_FEATURE_ACK, this);
            // ACTION_DIAL only fills in the number in the dialer; the user places the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:1800 0000 000"));
            mContext.startActivity(callIntent);
        } else if (v == backButton) {
            // Closes the dialog, the same as the back key.
            this.dismiss();
        }
    }
}
