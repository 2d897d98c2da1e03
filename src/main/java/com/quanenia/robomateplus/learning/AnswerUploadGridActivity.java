/*
 * Shows one test's answer sheets in a three-column drag-and-drop grid and saves the order the user
 * arranges. initViews reads the test codes from the launching intent and loads the sheets from the
 * product database. The answerItems list is shared by the adapter, the drag listener and the
 * submit handler, so each swap made while dragging is exactly what gets saved. Submit numbers each
 * sheet from its grid position, saves it, sets a preference flag, shows a toast and closes. Back
 * and cancel close without saving.
 */
package com.quanenia.robomateplus.learning;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.core.session.DataManager;
import com.quanenia.model.AnswerSheet;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.adapter.FileGridAdapter;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.Collections;

import lorritra.dynamicGrid.DynamicGridView;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class AnswerUploadGridActivity extends Activity implements View.OnClickListener {

	private DynamicGridView mGridView;
	RelativeLayout cancelContainer, submitContainer;
	TextView backButton, cancelButton, submitButton;
	ArrayList<AnswerSheet> answerItems;
	FileGridAdapter adapter;
	String testCode, testTypeCode, productContentCode;

	private void initViews() {
		mGridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
		backButton = (TextView) findViewById(R.id.backbutton);
		cancelButton = (TextView) findViewById(R.id.tvIconCancel);
		submitButton = (TextView) findViewById(R.id.tvIconSubmit);

		mGridView.setWobbleInEditMode(false);
		// The intent must carry extras: getString is called on the bundle directly, and the three
		// codes choose which sheets are loaded for the current user.
		Bundle arguments = getIntent().getExtras();
		testCode = arguments.getString("TestCode");
		testTypeCode = arguments.getString("testTypeCode");
		productContentCode = arguments.getString("ProductContentCode");

		String dbName = CommonUtils.getProductDbName(this);
		answerItems = DataManager
				.getInstance(this).getProductDb(dbName, false)
				.getAnswerSheets(testTypeCode, testCode,
						CommonUtils.getUserCode(this));

		// The adapter is built on the same list instance, so in-place changes to answerItems show
		// up after notifyDataSetChanged.
		adapter = new FileGridAdapter(this, answerItems, 3);
		mGridView.setAdapter(adapter);
		cancelContainer = (RelativeLayout) findViewById(R.id.cancel_container);
		submitContainer = (RelativeLayout) findViewById(R.id.submit_container);
	}

	private void setIcons() {
		CommonUtils.setTextViewStyle(this, backButton, "~", Color.BLACK, 0,
				-1.0f);
		CommonUtils.setTextViewStyle(this, cancelButton, "x", Color.BLACK, 0,
				-1.0f);
		CommonUtils.setTextViewStyle(this, submitButton, "8", Color.BLACK, 0,
				-1.0f);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		cancelContainer.setOnClickListener(this);
		submitContainer.setOnClickListener(this);
		mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int startPosition) {
			}

			@Override
			public void onDragPositionsChanged(int originalPosition, int newPosition) {
				// Swaps exactly the two reported positions; for example [A,B,C] with (0,1) becomes
				// [B,A,C], while C stays where it is.
				Collections.swap(answerItems, originalPosition, newPosition);
				adapter.notifyDataSetChanged();

			}

		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press starts rearranging from the pressed cell; returning true consumes
				// the event so no ordinary item click follows.
				mGridView.startEditMode(position);
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leave the rearranging mode first instead of closing the screen
		if (mGridView.isEditMode()) {
			mGridView.stopEditMode();
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == submitContainer) {
			// Store the new order of the answer sheets
			String dbName = CommonUtils.getProductDbName(this);
			// Sequence numbers are 1-based: a three-sheet grid saves positions 0, 1 and 2 as 1, 2
			// and 3. Every sheet is saved, including those whose place did not change.
			for (int i = 0; i < answerItems.size(); i++) {
				AnswerSheet answerSheet = answerItems.get(i);
				answerSheet.setSheetSequenceNo(i+1);
				DataManager
				.getInstance(this).getProductDb(dbName, false).saveAnswerSheet(answerItems.get(i));
			}
			// Records that an order was saved; this class only writes the flag and never reads or
			// clears it.
			PrefUtils.putBoolean("pref_key_answer_sheet_reaaranged", true, this);
			CommonUtils.showToast(this,
					getResources().getString(R.string.msg_rearrange_success), Toast.LENGTH_SHORT,  Gravity.CENTER);
		} else if (view != backButton && view != cancelContainer) {
			return;
		}

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, and only when the resource flag is true.
		if(getResources().getBoolean(R.bool.is_exception_handler_enabled)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(R.layout.activity_dynamic_grid_subj_ans);
		// initViews must run before setListeners, because the listeners use the views, the list
		// and the adapter it creates.
		initViews();
		setListeners();
		setIcons();
	}
}
