/*
 * Stand-in for MuPDF's MuPDFPageAdapter: one view per page of the document, sized to the page's
 * aspect and drawn by MuPDFCore (a plain sheet).
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final FilePicker.FilePickerSupport mFilePickerSupport;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        mContext = context;
        mFilePickerSupport = filePickerSupport;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub draws the whole page at once into a plain ImageView, while MuPDF's adapter
        // returns a MuPDFPageView whose page size it loads in the background.
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        PointF size = mCore.getPageSize(position);
        int w = Math.max(1, Math.round(size.x)), h = Math.max(1, Math.round(size.y));
        Bitmap sheet = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCore.drawPage(sheet, position, w, h, 0, 0, w, h);
        page.setImageBitmap(sheet);
        page.setAdjustViewBounds(true);
        page.setContentDescription("Page " + (position + 1));
        return page;
    }
}
