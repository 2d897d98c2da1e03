/*
 * An intro screen shown before a test. It greets the user by first name, animates two icons and
 * styles the three step labels. On non-mobile user agents it also rounds the containers and locks
 * landscape. Pressing start resets the stored level number to 1, opens the subject screen and
 * closes this one. onCreate binds the views before the font, listener and glyph steps, because
 * those read the bound fields.
 */
package com.quanenia.roboassessment.testomania;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.roboassessment.R;
import com.quanenia.robomateplus.helper.CrashHandler;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class TestomaniaWelcomeActivity extends AppCompatActivity implements View.OnClickListener
{
    TextView testoText,cupIcon,testoIcon,userGreeting,infoText,stepOne,stepTwo,stepThree;
    TextView iconOne,iconTwo,iconThree;
    Button startButton;
    Animation fadeInAnimation,bounceAnimation;

    private void bindViews()
    {
        testoText=(TextView)findViewById(R.id.txtTesto);
        cupIcon=(TextView)findViewById(R.id.txtTestoCupIcon);
        testoIcon=(TextView)findViewById(R.id.txtTestoIcon);
        userGreeting=(TextView) findViewById(R.id.txtTestoUser);
        infoText=(TextView)findViewById(R.id.txtInfo);
        stepOne=(TextView)findViewById(R.id.txtOne);
        stepTwo=(TextView)findViewById(R.id.txtTwo);
        stepThree=(TextView)findViewById(R.id.txtThree);
        iconOne=(TextView)findViewById(R.id.txtIconOne);
        iconTwo=(TextView)findViewById(R.id.txtIconTwo);
        iconThree=(TextView)findViewById(R.id.txtIconThree);
        startButton=(Button)findViewById(R.id.btnLetsStart);
        // The first name from CommonUtils is substituted into the testo_hi_user format string.
        userGreeting.setText(String.format(getResources().getString(R.string.testo_hi_user), CommonUtils.getFirstName(this)));

        // Both animations load with the application context. The main icon fades in and the cup
        // icon bounces, starting as soon as the views are bound.
        fadeInAnimation= AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in_1000);
        bounceAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.bounce);

        testoIcon.startAnimation(fadeInAnimation);
        cupIcon.startAnimation(bounceAnimation);

        // Off mobile user agents, the graphic holder becomes transparent. The main container gets
        // 8 in every radius slot, and the white info container gets 0s then 8s, matching the
        // subject screen's rounded pager.
        if (!CommonUtils.isMobileUserAgent(this)) {
            findViewById(R.id.graphiccontainerholder).setBackgroundColor(Color.TRANSPARENT);
            LinearLayout container = (LinearLayout) findViewById(R.id.testo_main_container);
            RelativeLayout infoContainer = (RelativeLayout) findViewById(R.id.testo_info_container);
            container.setBackground( CommonUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 0,0) );
            infoContainer.setBackground( CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, 8, 8, 8, 8}, 0,Color.WHITE) );
        }

        CommonUtils.setPressableBackground(this, startButton, 0, R.color.testo_back_color,
                R.color.testo_button_pressed_color, R.color.transparent_bg,
                R.color.transparent_bg);
    }

    private void applyWindowStyle()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (CommonUtils.isMobileUserAgent(this)) {
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor( getResources().getColor(R.color.content_setting_statusbar) );
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor( getResources().getColor(R.color.transparent_bg) );
        }
    }

    private void applyFonts(){
        CommonUtils.setTypeface2(this, testoText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, userGreeting, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, infoText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, stepOne, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, stepTwo, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, stepThree, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, startButton, getString(R.string.opensans_regular_2));

        // Each of the three step icons gets its own oval drawable, built from the same transparent
        // fill, black colour and width of 1.
        iconOne.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, Color.BLACK, 1));
        iconTwo.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, Color.BLACK, 1));
        iconThree.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, Color.BLACK, 1));
    }

    private void setIconGlyphs()
    {
        // The glyph strings are set through setTextViewStyle after bindViews, because cupIcon and
        // testoIcon must already be bound.
        CommonUtils.setTextViewStyle(this, cupIcon, "\u0170", -1, 0, -1 );
        CommonUtils.setTextViewStyle(this, testoIcon, "\u0157", -1, 0, -1 );
    }

    private void setListeners(){
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == startButton){
            // The level number returns to 1 every time start is pressed, whatever was stored
            // before.
            PrefUtils.setValue("pref_testomania_level_number", 1, this);
            startActivity(new Intent(TestomaniaWelcomeActivity.this,TestomaniaSubjectActviity.class));
            // finish removes this screen from the back stack, so pressing back on the subject
            // screen does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set the custom exception handler
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_testo_info);

        // bindViews must come first, because applyFonts, setListeners and setIconGlyphs all use
        // the fields it fills. The animations start here, before the window style is applied.
        bindViews();

        applyWindowStyle();
        applyFonts();
        setListeners();
        setIconGlyphs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
