/*
 * Fills the profile layout with the signed-in user's stored details when the view is created. Each
 * field is read through CommonUtils or PrefUtils, with the hosting activity as context, and set on
 * its TextView. The values shown are those stored when the view was built; nothing in the fragment
 * updates them afterwards.
 */
package com.quanenia.robomateplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * "User Profile" tab of UserInfoActivity: the signed-in user's details as sign-in stored them.
 */
public class UserProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ((TextView) view.findViewById(R.id.txtUserID)).setText(CommonUtils.getSpiCode(getActivity()));
        ((TextView) view.findViewById(R.id.txtEmailID)).setText(CommonUtils.getEmailId(getActivity()));
        ((TextView) view.findViewById(R.id.txtMobileNo)).setText(CommonUtils.getContact1(getActivity()));
        ((TextView) view.findViewById(R.id.txtProductNo)).setText(CommonUtils.getCourseName(getActivity()).replace("_", " "));
        ((TextView) view.findViewById(R.id.txtBatchID)).setText(CommonUtils.getBatchName(getActivity()));
        ((TextView) view.findViewById(R.id.txtJoiningCenter)).setText(CommonUtils.getCenterName(getActivity()));
        ((TextView) view.findViewById(R.id.txtDateofAdm)).setText(PrefUtils.getString("pref_uservo_doa", "", getActivity()));
        return view;
    }
}
