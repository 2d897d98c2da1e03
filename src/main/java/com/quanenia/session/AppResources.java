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

    public static final class BoolResourceIds {
        public static final int is_read_offline_json = R.bool.is_read_offline_json;
        public static final int is_testomania_enable = R.bool.is_testomania_enable;
    }

    public static final class ColorRes {
        public static final int store_statusbar = R.color.store_statusbar;
        public static final int study_group_statusbar = R.color.study_group_statusbar;
        public static final int test_list_status_bar = R.color.test_list_status_bar;
        public static final int play_button_color = R.color.play_button_color;
        public static final int rating_fill_color = R.color.rating_fill_color;
        public static final int revision_list_text = R.color.revision_list_text;
    }

    public static final class DrawableRes {
        public static final int preloader_bg_mobile = R.drawable.preloader_bg_mobile;
        public static final int circle_videospeed_selected = R.drawable.circle_videospeed_selected;
        public static final int circle_videospeed_unselected = R.drawable.circle_videospeed_unselected;
        public static final int video_thumbnail = R.drawable.video_thumbnail;
    }

    public static final class IdRes {
        public static final int contentProgressbar = R.id.contentProgressbar;
        public static final int lnrWebBack = R.id.lnrWebBack;
        public static final int mainwebview = R.id.mainwebview;
        public static final int webBackbutton = R.id.webBackbutton;
        public static final int webTitle = R.id.webTitle;
        public static final int add_revision_icon = R.id.add_revision_icon;
        public static final int bottom_vnote_container = R.id.bottom_vnote_container;
        public static final int btnAddRevision = R.id.btnAddRevision;
        public static final int btnCancelRevision = R.id.btnCancelRevision;
        public static final int btnclose = R.id.btnclose;
        public static final int chronometer = R.id.chronometer;
        public static final int controllayout = R.id.controllayout;
        public static final int default_speed_tv = R.id.default_speed_tv;
        public static final int edtAdd = R.id.edtAdd;
        public static final int first_speed_tv = R.id.first_speed_tv;
        public static final int fullscreen = R.id.fullscreen;
        public static final int icon_container = R.id.icon_container;
        public static final int no_video_avl = R.id.no_video_avl;
        public static final int playPause = R.id.playPause;
        public static final int play_container = R.id.play_container;
        public static final int progressbar = R.id.progressbar;
        public static final int revision_container = R.id.revision_container;
        public static final int revision_progressbar = R.id.revision_progressbar;
        public static final int second_speed_tv = R.id.second_speed_tv;
        public static final int seekbarcontrol = R.id.seekbarcontrol;
        public static final int stickynote_container = R.id.stickynote_container;
        public static final int thumbImage = R.id.thumbImage;
        public static final int totaltime = R.id.totaltime;
        public static final int tv_close = R.id.tv_close;
        public static final int tv_mediaplayer_message = R.id.tv_mediaplayer_message;
        public static final int tv_video_limit = R.id.tv_video_limit;
        public static final int tv_watermark = R.id.tv_watermark;
        public static final int vNotesCueConatiner = R.id.vNotesCueConatiner;
        public static final int vcv_img_audio = R.id.vcv_img_audio;
        public static final int vcv_img_fullscreen = R.id.vcv_img_fullscreen;
        public static final int videoPlayArea = R.id.videoPlayArea;
        public static final int video_loading_progressbar = R.id.video_loading_progressbar;
        public static final int video_play_area = R.id.video_play_area;
        public static final int video_speed_container = R.id.video_speed_container;
        public static final int videotimeprogress = R.id.videotimeprogress;
        public static final int videoview = R.id.videoview;
        public static final int videoviewsoln = R.id.videoviewsoln;
        public static final int vnotes_play_icon = R.id.vnotes_play_icon;
        public static final int vnotes_play_text = R.id.vnotes_play_text;
        public static final int vnotes_revision_list = R.id.vnotes_revision_list;
        public static final int vnotes_revision_text = R.id.vnotes_revision_text;
        public static final int vnotes_stickynote_icon = R.id.vnotes_stickynote_icon;
    }

    public static final class LayoutRes {
        public static final int activity_web_view = R.layout.activity_web_view;
        public static final int activity_video_view_container = R.layout.activity_video_view_container;
        public static final int add_revision_popup = R.layout.add_revision_popup;
        public static final int mediaplayercomponents = R.layout.mediaplayercomponents;
        public static final int vnotes_icon_container = R.layout.vnotes_icon_container;
    }

    public static final class StringResourceIds {
        public static final int al_no_url_found = R.string.al_no_url_found;
        public static final int app_ebook_content_authority = R.string.app_ebook_content_authority;
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
        public static final int robomate_analytics_tracking_id = R.string.robomate_analytics_tracking_id;
        public static final int custom_app_name = R.string.custom_app_name;
        public static final int roboasses_db_name = R.string.roboasses_db_name;
        public static final int student_db_name = R.string.student_db_name;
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
        public static final int add_revision = R.string.add_revision;
        public static final int al_content_migration_not_done = R.string.al_content_migration_not_done;
        public static final int al_no_video_avl = R.string.al_no_video_avl;
        public static final int al_remove_msg = R.string.al_remove_msg;
        public static final int al_remove_title = R.string.al_remove_title;
        public static final int alert_player_initialisation_error = R.string.alert_player_initialisation_error;
        public static final int pause = R.string.pause;
        public static final int play = R.string.play;
        public static final int remove_revision = R.string.remove_revision;
        public static final int revision_add_failuer = R.string.revision_add_failuer;
        public static final int revision_add_success = R.string.revision_add_success;
        public static final int service_url_video_encryption = R.string.service_url_video_encryption;
        public static final int video_can_not_increase_speed = R.string.video_can_not_increase_speed;
        public static final int video_speed_feature_not_supported = R.string.video_speed_feature_not_supported;
        public static final int vnote_can_not_add = R.string.vnote_can_not_add;
    }

    public static final class AnimRes {
        public static final int video_watermak_anim = R.anim.video_watermak_anim;
    }

    public static final class BoolRes {
        public static final int is_debug_enabled = R.bool.is_debug_enabled;
    }

    public static final class DimenRes {
        public static final int add_revision_icon_size = R.dimen.add_revision_icon_size;
        public static final int link_video_minimize_height = R.dimen.link_video_minimize_height;
        public static final int link_video_minimize_width = R.dimen.link_video_minimize_width;
        public static final int vnotes_cure_points_size = R.dimen.vnotes_cure_points_size;
    }

    public static final class IntegerRes {
        public static final int vnotes_minimum_position = R.integer.vnotes_minimum_position;
    }

    public static final class StyleRes {
        public static final int CustomDialogTheme = R.style.CustomDialogTheme;
        public static final int Theme_Dialog_Translucent = R.style.Theme_Dialog_Translucent;
    }
}
