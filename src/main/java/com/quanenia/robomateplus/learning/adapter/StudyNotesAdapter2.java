package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.soldevia.security.impl.ContentProviderImpl;
import com.quanenia.model.ContentItem;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * RecyclerView adapter for study-note PDFs. getItemCount reads items directly, so setItems must be
 * called before the list is laid out.
 */
public class StudyNotesAdapter2 extends RecyclerView.Adapter {

	ArrayList<ContentItem> items;
	private Context mContext;

	public StudyNotesAdapter2(Context context) {
		mContext=context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		StudyNotesHolder holder = createHolder(parent, viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StudyNotesHolder studyNotesHolder = (StudyNotesHolder) holder;
		bindNote(studyNotesHolder, position);
	}

	/**
	 * The tap handler is recreated on every bind and captures this position. On tap it reads the
	 * item at that position.
	 */
	public void bindNote(StudyNotesHolder holder, final int position) {

		CommonUtils.setTypeface2(mContext,
				holder.notesText,
				mContext.getString(R.string.opensans_regular_2));

		holder.notesText.setText(items.get(position).getProductContentDisplayName());

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// the "bookOpen" flag keeps a second tap from opening the book again while it is loading
				if(!PrefUtils.getBoolean("bookOpen",false,mContext)) {
					// The flag is set before any work so that later taps are ignored. In this
					// class it is cleared only when the file is missing or no Uri is obtained.
					PrefUtils.setBoolean("bookOpen", true, mContext);
					// Example: location "/sd/x", product code "P1" and file URL "a.pdf" give
					// "/sd/x/P1/a.pdf".
					final String path = PrefUtils.getString("pref_key_sdcard_location", "", mContext) + File.separator
							+ CommonUtils.getProductCode(mContext) + File.separator + items.get(position).getProductContentFileUrl();
					if (new File(path).exists()) {

						// Turning the file into a Uri runs off the UI thread, while a progress
						// dialog covers the wait.
						new AsyncTask<Void, Void, Uri>() {
							/**
							 * <p/>
							 * Runs on the UI thread before {@link #doInBackground}.
							 *
							 * @see #onPostExecute
							 * @see #doInBackground
							 */
							@Override
							protected void onPreExecute() {

								CommonUtils.showProgressDialog(mContext.getResources().getString(R.string.please_wait), mContext);
							}

							@Override
							protected Uri doInBackground(Void... params) {
								Uri uri = null;
								try {
									// Any exception is swallowed and leaves uri null.
									// onPostExecute then reports that the PDF cannot be opened.
									ContentProviderImpl contentProvider = new ContentProviderImpl(mContext);

									/////////////////////////////////////////////
									// Below lines of code is for creating shared folder specific to APP
									contentProvider.enableReadOnlySupport();
									contentProvider.setSharedFolderPath("/mnt/sdcard/sample/");
									contentProvider.setSharedFolderConstant("shared");
									/////////////////////////////////////////////

									uri = contentProvider.getDocumentContent(path, mContext);
								} catch (Exception e) {
									e.printStackTrace();
									PrefUtils.setBoolean("bookOpen", false, mContext);
								}
								return uri;
							}

							/**
							 * <p/>
							 * Runs on the UI thread after {@link #doInBackground}. The
							 * specified result is the value returned by {@link #doInBackground}.
							 * <p/>
							 * <p/>
							 * This method won't be invoked if the task was cancelled.
							 *
							 * @param uri The result of the operation computed by {@link #doInBackground}.
							 * @see #onPreExecute
							 * @see #doInBackground
							 * @see #onCancelled(Object)
							 */
							@Override
							protected void onPostExecute(Uri uri) {
								super.onPostExecute(uri);

								// The dialog is dismissed before either outcome, so it never stays
								// up after the task ends.
								CommonUtils.dismissProgressDialog();

								if (uri != null) {

									Intent intent = new Intent(mContext,
											MuPDFActivity.class);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(uri);


									mContext.startActivity(intent);
								} else {
									PrefUtils.setBoolean("bookOpen", false, mContext);
									CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.al_unable_to_open_pdf), 0, Gravity.CENTER);
								}
							}

						}.execute();
					} else {
						PrefUtils.setBoolean("bookOpen", false, mContext);
						CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.al_no_pdf_exists), 0, Gravity.CENTER);

					}
				}

			}
		});

	}

	public static class StudyNotesHolder extends RecyclerView.ViewHolder {
		TextView notesText;
		LinearLayout container;
		public StudyNotesHolder(View itemView) {
			super(itemView);
			notesText = (TextView)itemView.findViewById(R.id.txtNotes);
			container = (LinearLayout)itemView.findViewById(R.id.study_notes_container);
		}
	}

	public void setItems(ArrayList<ContentItem> data) {
		items = data;
	}

	public StudyNotesHolder createHolder(ViewGroup parent, int position) {
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_study_notes, parent, false);
		StudyNotesHolder holder = new StudyNotesHolder(inflate);


		return holder;
	}
}
