package com.quanenia.session;

import com.robomateplus.holyheart.R;

/**
 * The resource ids the app's shared screens use, grouped as the code names them; each is the id
 * of the generated R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class bool {
        public static final int is_debug_enabled = R.bool.is_debug_enabled;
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
        public static final int admin_temp_key = R.string.admin_temp_key;
        public static final int app_id = R.string.app_id;
        public static final int mathjax_default_dbdelimeter = R.string.mathjax_default_dbdelimeter;
        public static final int service_url_content_access_url = R.string.service_url_content_access_url;
        public static final int service_url_content_access_url_with_productContentCode = R.string.service_url_content_access_url_with_productContentCode;
        public static final int service_url_course_db = R.string.service_url_course_db;
        public static final int service_url_dynamic_test_event_status = R.string.service_url_dynamic_test_event_status;
        public static final int service_url_dynamic_test_subject_solution_details = R.string.service_url_dynamic_test_subject_solution_details;
        public static final int service_url_feature_request = R.string.service_url_feature_request;
        public static final int service_url_fetch_book_toc_list = R.string.service_url_fetch_book_toc_list;
        public static final int service_url_fetch_freemiumaccessedcourse = R.string.service_url_fetch_freemiumaccessedcourse;
        public static final int service_url_forget_password = R.string.service_url_forget_password;
        public static final int service_url_generate_otp = R.string.service_url_generate_otp;
        public static final int service_url_get_appstore_board_course = R.string.service_url_get_appstore_board_course;
        public static final int service_url_get_configuration = R.string.service_url_get_configuration;
        public static final int service_url_get_corrected_paper_details = R.string.service_url_get_corrected_paper_details;
        public static final int service_url_get_dynamic_test_tile = R.string.service_url_get_dynamic_test_tile;
        public static final int service_url_get_dynamic_test_tile_with_date = R.string.service_url_get_dynamic_test_tile_with_date;
        public static final int service_url_get_message_list = R.string.service_url_get_message_list;
        public static final int service_url_get_message_list_with_ludt = R.string.service_url_get_message_list_with_ludt;
        public static final int service_url_get_messagetype_list = R.string.service_url_get_messagetype_list;
        public static final int service_url_get_recipient_list = R.string.service_url_get_recipient_list;
        public static final int service_url_get_recipient_list_with_messagetype = R.string.service_url_get_recipient_list_with_messagetype;
        public static final int service_url_get_referal_code = R.string.service_url_get_referal_code;
        public static final int service_url_get_user_product_details = R.string.service_url_get_user_product_details;
        public static final int service_url_root = R.string.service_url_root;
        public static final int service_url_send_message = R.string.service_url_send_message;
        public static final int service_url_send_notification_ack = R.string.service_url_send_notification_ack;
        public static final int service_url_send_subjective_paper_details = R.string.service_url_send_subjective_paper_details;
        public static final int service_url_send_subjective_paper_image_details = R.string.service_url_send_subjective_paper_image_details;
        public static final int service_url_send_subjective_paper_upload_status_details = R.string.service_url_send_subjective_paper_upload_status_details;
        public static final int service_url_send_user_anlaytics = R.string.service_url_send_user_anlaytics;
        public static final int service_url_send_user_profilepic = R.string.service_url_send_user_profilepic;
        public static final int service_url_send_video_access_count = R.string.service_url_send_video_access_count;
        public static final int service_url_send_vnote = R.string.service_url_send_vnote;
        public static final int service_url_submit_omr_dyanmic_test_details = R.string.service_url_submit_omr_dyanmic_test_details;
        public static final int service_url_testomania_questionsubmit = R.string.service_url_testomania_questionsubmit;
        public static final int service_url_user_authentication_by_deviceid = R.string.service_url_user_authentication_by_deviceid;
        public static final int service_url_user_authentication_by_username_password = R.string.service_url_user_authentication_by_username_password;
        public static final int service_url_user_batch_detail = R.string.service_url_user_batch_detail;
        public static final int service_url_user_batch_detail_with_date = R.string.service_url_user_batch_detail_with_date;
        public static final int service_url_user_content_rating_detail_with_productContentCode = R.string.service_url_user_content_rating_detail_with_productContentCode;
        public static final int service_url_user_send_content_activity_detail = R.string.service_url_user_send_content_activity_detail;
        public static final int service_url_user_send_content_rating_detail = R.string.service_url_user_send_content_rating_detail;
        public static final int service_url_user_send_lecture_details = R.string.service_url_user_send_lecture_details;
        public static final int service_url_user_send_test_detail = R.string.service_url_user_send_test_detail;
    }
}
