package com.quanenia.session;

import com.robomateplus.holyheart.R;

/**
 * The resource ids the app's shared screens use, grouped as the code names them; each is the id
 * of the generated R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class ColorRes {
        public static final int store_statusbar = R.color.store_statusbar;
        public static final int study_group_statusbar = R.color.study_group_statusbar;
        public static final int test_list_status_bar = R.color.test_list_status_bar;
    }

    public static final class DrawableRes {
        public static final int preloader_bg_mobile = R.drawable.preloader_bg_mobile;
    }

    public static final class IdRes {
        public static final int contentProgressbar = R.id.contentProgressbar;
        public static final int lnrWebBack = R.id.lnrWebBack;
        public static final int mainwebview = R.id.mainwebview;
        public static final int webBackbutton = R.id.webBackbutton;
        public static final int webTitle = R.id.webTitle;
    }

    public static final class LayoutRes {
        public static final int activity_web_view = R.layout.activity_web_view;
    }

    public static final class StringResourceIds {
        public static final int al_no_url_found = R.string.al_no_url_found;
        public static final int app_ebook_content_authority = R.string.app_ebook_content_authority;
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
        public static final int robomate_analytics_tracking_id = R.string.robomate_analytics_tracking_id;
        public static final int robomate_ttf_file_name = R.string.robomate_ttf_file_name;
    }
}
