/*
 * Gathers resource ids into static nested classes by resource kind, each field set from the
 * matching field of the generated R. Shared screens can then refer to names such as
 * AppResources.IdRes.videoview instead of R directly. No field holds a resolved value; each is an
 * int handle that a caller turns into text, a colour, a view, a layout or a theme through
 * Resources, a Context or an inflater. The class keeps no other state and needs no particular
 * order of calls.
 */
package com.quanenia.session;

import com.robomateplus.holyheart.R;

/**
 * The resource ids the app's shared screens use, grouped as the code names them; each is the id
 * of the generated R.
 */
public final class AppResources {

    /**
     * The private constructor leaves no way to create an instance from outside, so the class
     * serves only as a namespace for its nested holders.
     */
    private AppResources() {
    }

    /**
     * Holds the same R.bool.is_debug_enabled id as BoolRes below, so code using either name reads
     * one resource. A boolean id becomes its value through Resources.getBoolean, and that value
     * can differ per resource qualifier.
     */
    public static final class bool {
        public static final int is_debug_enabled = R.bool.is_debug_enabled;
    }

    /**
     * Boolean ids kept apart from bool and BoolRes. Like those, each is only an id until read
     * through Resources.getBoolean. A missing or renamed bool resource fails the build at this
     * line rather than at run time.
     */
    public static final class BoolResourceIds {
        /**
         * Resource ids are generated per build and can change when resources are added or removed.
         * None of these ints should be stored, for example in preferences or a database, and read
         * back after an update.
         */
        public static final int is_read_offline_json = R.bool.is_read_offline_json;
        public static final int is_testomania_enable = R.bool.is_testomania_enable;
    }

    /**
     * Colour ids, grouped as the inline marker shows. A colour id must be resolved with
     * ContextCompat.getColor or Resources.getColor before it reaches a setter such as setTextColor
     * or setBackgroundColor. Passing the id itself would make those setters read its bits as an
     * ARGB value and paint an arbitrary colour. setBackgroundResource, by contrast, takes the id
     * directly.
     */
    public static final class ColorRes {
        /**
         * Every field here shares its name with its resource. Renaming a colour in the resources
         * needs the same rename here, or the build fails at this line.
         */
        public static final int store_statusbar = R.color.store_statusbar;
        public static final int study_group_statusbar = R.color.study_group_statusbar;
        public static final int test_list_status_bar = R.color.test_list_status_bar;
        // messages
        public static final int all_selection_color = R.color.all_selection_color;
        public static final int attachment_icon_color = R.color.attachment_icon_color;
        public static final int black = R.color.black;
        public static final int curriculam_tree_text_dark_color = R.color.curriculam_tree_text_dark_color;
        public static final int gray = R.color.gray;
        public static final int message_assignment_color = R.color.message_assignment_color;
        public static final int message_header_color = R.color.message_header_color;
        public static final int message_header_pressed_color = R.color.message_header_pressed_color;
        public static final int month_year_picker_color = R.color.month_year_picker_color;
        public static final int recipient_select_button = R.color.recipient_select_button;
        public static final int reply_date_color = R.color.reply_date_color;
        public static final int transparent_bg = R.color.transparent_bg;
        /**
         * The entries after the marked block end the group. Their order has no effect on the
         * values, since each field is read by name, not by position.
         */
        public static final int play_button_color = R.color.play_button_color;
        public static final int rating_fill_color = R.color.rating_fill_color;
        public static final int revision_list_text = R.color.revision_list_text;
    }

    /**
     * Drawable ids. They can be handed straight to setImageResource or setBackgroundResource, or
     * loaded with ContextCompat.getDrawable when a Drawable object is needed.
     */
    public static final class DrawableRes {
        public static final int preloader_bg_mobile = R.drawable.preloader_bg_mobile;
        // messages
        public static final int reply_msg_shape = R.drawable.reply_msg_shape;
        public static final int reply_msg_shape_reverse = R.drawable.reply_msg_shape_reverse;
        public static final int search_close = R.drawable.search_close;
        public static final int trans = R.drawable.trans;
        /**
         * The selected and unselected entries are two separate ids. Code that switches a view
         * between them passes one or the other, so both resources must stay present.
         */
        public static final int circle_videospeed_selected = R.drawable.circle_videospeed_selected;
        public static final int circle_videospeed_unselected = R.drawable.circle_videospeed_unselected;
        public static final int video_thumbnail = R.drawable.video_thumbnail;
    }

    /**
     * View ids for findViewById. A lookup succeeds only on a view tree inflated from a layout that
     * declares the id, and returns null otherwise, so an id listed here does not mean every layout
     * in LayoutRes contains it. When an id is declared more than once in the searched tree,
     * findViewById returns the first match.
     */
    public static final class IdRes {
        /**
         * The first five ids come before the marked block. Like every view id here, they are plain
         * ints from R.id with no link to a particular layout.
         */
        public static final int contentProgressbar = R.id.contentProgressbar;
        public static final int lnrWebBack = R.id.lnrWebBack;
        public static final int mainwebview = R.id.mainwebview;
        public static final int webBackbutton = R.id.webBackbutton;
        public static final int webTitle = R.id.webTitle;
        // messages
        public static final int all_attachment_container = R.id.all_attachment_container;
        public static final int arrow_down_messagetype_text = R.id.arrow_down_messagetype_text;
        public static final int arrow_down_text = R.id.arrow_down_text;
        public static final int assignment_list_container = R.id.assignment_list_container;
        public static final int attachment_container = R.id.attachment_container;
        public static final int btnSelect = R.id.btnSelect;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_next = R.id.btn_next;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_previous = R.id.btn_previous;
        public static final int btncancel = R.id.btncancel;
        public static final int compose_message_fab = R.id.compose_message_fab;
        public static final int doc_container = R.id.doc_container;
        public static final int edt_enter_message = R.id.edt_enter_message;
        public static final int edt_enter_subject = R.id.edt_enter_subject;
        public static final int gallery_container = R.id.gallery_container;
        public static final int hint_text_search = R.id.hint_text_search;
        public static final int iconContainer = R.id.iconContainer;
        public static final int info_button = R.id.info_button;
        public static final int message_backbutton = R.id.message_backbutton;
        public static final int message_detail_container = R.id.message_detail_container;
        public static final int message_detail_container_tablet = R.id.message_detail_container_tablet;
        public static final int message_list_container = R.id.message_list_container;
        public static final int message_recycler_list = R.id.message_recycler_list;
        public static final int messagetype_container = R.id.messagetype_container;
        public static final int messagetype_divider = R.id.messagetype_divider;
        public static final int msg_content = R.id.msg_content;
        public static final int msg_date = R.id.msg_date;
        public static final int msg_detail_backbutton = R.id.msg_detail_backbutton;
        public static final int msg_reply_content = R.id.msg_reply_content;
        public static final int msg_reply_date = R.id.msg_reply_date;
        public static final int msg_rule_name = R.id.msg_rule_name;
        public static final int msg_subtitle = R.id.msg_subtitle;
        public static final int msg_title = R.id.msg_title;
        public static final int no_message_data = R.id.no_message_data;
        public static final int parent_view = R.id.parent_view;
        public static final int picker_container = R.id.picker_container;
        public static final int rdb_recipient = R.id.rdb_recipient;
        public static final int recipient_container = R.id.recipient_container;
        public static final int recipient_list = R.id.recipient_list;
        public static final int recipient_list_container = R.id.recipient_list_container;
        public static final int recipient_name = R.id.recipient_name;
        public static final int recipient_rule_name = R.id.recipient_rule_name;
        public static final int reply_detail_container = R.id.reply_detail_container;
        public static final int search_container = R.id.search_container;
        public static final int search_view = R.id.search_view;
        public static final int searchview = R.id.searchview;
        public static final int tabs_month_list = R.id.tabs_month_list;
        public static final int tv_assignment_name = R.id.tv_assignment_name;
        public static final int tv_assignment_size = R.id.tv_assignment_size;
        public static final int tv_attachment_icon = R.id.tv_attachment_icon;
        public static final int tv_compose_icon = R.id.tv_compose_icon;
        public static final int tv_doc_icon = R.id.tv_doc_icon;
        public static final int tv_download_icon = R.id.tv_download_icon;
        public static final int tv_gallary_icon = R.id.tv_gallary_icon;
        public static final int tv_pdf_icon = R.id.tv_pdf_icon;
        /**
         * The twelve txt_ ids with three-letter names, from here to txt_year, sit in that
         * character-code order rather than calendar order. Their position gives no index, so code
         * that needs them in sequence has to name each one.
         */
        public static final int txt_apr = R.id.txt_apr;
        public static final int txt_aug = R.id.txt_aug;
        public static final int txt_calender = R.id.txt_calender;
        public static final int txt_char_limittext = R.id.txt_char_limittext;
        public static final int txt_dec = R.id.txt_dec;
        public static final int txt_feb = R.id.txt_feb;
        public static final int txt_jan = R.id.txt_jan;
        public static final int txt_jul = R.id.txt_jul;
        public static final int txt_jun = R.id.txt_jun;
        public static final int txt_mar = R.id.txt_mar;
        public static final int txt_may = R.id.txt_may;
        public static final int txt_messagetype_name = R.id.txt_messagetype_name;
        public static final int txt_msg_detail_header = R.id.txt_msg_detail_header;
        public static final int txt_msg_send = R.id.txt_msg_send;
        public static final int txt_no_data_available = R.id.txt_no_data_available;
        public static final int txt_nov = R.id.txt_nov;
        public static final int txt_oct = R.id.txt_oct;
        public static final int txt_recipient_name = R.id.txt_recipient_name;
        public static final int txt_selection = R.id.txt_selection;
        public static final int txt_sep = R.id.txt_sep;
        public static final int txt_year = R.id.txt_year;
        public static final int user_pic_image = R.id.user_pic_image;
        public static final int user_pic_text = R.id.user_pic_text;
        public static final int viewpager_message_list = R.id.viewpager_message_list;
        /**
         * A second run begins here, again in character-code order, from add_revision_icon to
         * vnotes_stickynote_icon.
         */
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
        /**
         * videoview and videoviewsoln are distinct ids. A lookup with one never returns the view
         * declared with the other.
         */
        public static final int videoview = R.id.videoview;
        public static final int videoviewsoln = R.id.videoviewsoln;
        public static final int vnotes_play_icon = R.id.vnotes_play_icon;
        public static final int vnotes_play_text = R.id.vnotes_play_text;
        public static final int vnotes_revision_list = R.id.vnotes_revision_list;
        public static final int vnotes_revision_text = R.id.vnotes_revision_text;
        public static final int vnotes_stickynote_icon = R.id.vnotes_stickynote_icon;
    }

    /**
     * Layout ids for LayoutInflater.inflate, setContentView or a fragment's onCreateView. Each
     * inflation gives a new view tree, and the view ids in IdRes are then looked up inside that
     * tree.
     */
    public static final class LayoutRes {
        public static final int activity_web_view = R.layout.activity_web_view;
        // messages
        public static final int activity_compose_message = R.layout.activity_compose_message;
        public static final int activity_message_detail = R.layout.activity_message_detail;
        public static final int activity_message_list = R.layout.activity_message_list;
        /**
         * activity_message_list and activity_message_list_mobile are separate layouts with
         * separate ids, so a caller chooses one explicitly. Qualifier-based variants, by contrast,
         * share a single id and are picked by the resource system.
         */
        public static final int activity_message_list_mobile = R.layout.activity_message_list_mobile;
        public static final int fragment_message_list = R.layout.fragment_message_list;
        public static final int list_item_assignment = R.layout.list_item_assignment;
        public static final int list_item_message = R.layout.list_item_message;
        public static final int list_item_recipient = R.layout.list_item_recipient;
        public static final int list_item_reply = R.layout.list_item_reply;
        public static final int month_year_picker = R.layout.month_year_picker;
        public static final int recipient_dialog = R.layout.recipient_dialog;
        /**
         * The last four layout ids follow the marked block as a separate run, like the second run
         * in IdRes.
         */
        public static final int activity_video_view_container = R.layout.activity_video_view_container;
        public static final int add_revision_popup = R.layout.add_revision_popup;
        public static final int mediaplayercomponents = R.layout.mediaplayercomponents;
        public static final int vnotes_icon_container = R.layout.vnotes_icon_container;
    }

    /**
     * String ids, read with Context.getString or Resources.getString. Each call returns the text
     * for the current locale and configuration, so the same id can yield different text on
     * different devices. getString(id, args) fills format specifiers when the text has them;
     * getString(id) returns the text with any specifier left as written.
     */
    public static final class StringResourceIds {
        public static final int al_no_url_found = R.string.al_no_url_found;
        public static final int app_ebook_content_authority = R.string.app_ebook_content_authority;
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        /**
         * opensans_regular_2 is the id TestDataAdapter reads with getString and passes to
         * CommonUtils.setTypeface2. The two opensans entries are string ids, not font resources.
         */
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
        public static final int robomate_analytics_tracking_id = R.string.robomate_analytics_tracking_id;
        public static final int custom_app_name = R.string.custom_app_name;
        /**
         * The two entries ending in _db_name are string ids too. Code that uses their text as a
         * database name gets it from getString, so changing the text changes the name used.
         */
        public static final int roboasses_db_name = R.string.roboasses_db_name;
        public static final int student_db_name = R.string.student_db_name;
        public static final int robomate_ttf_file_name = R.string.robomate_ttf_file_name;
        public static final int admin_temp_key = R.string.admin_temp_key;
        public static final int app_id = R.string.app_id;
        public static final int mathjax_default_dbdelimeter = R.string.mathjax_default_dbdelimeter;
        /**
         * The entries whose names begin with service_url_ run from here to
         * service_url_user_send_test_detail in character-code order. Each holds only the id, so
         * its text comes from the string resources at run time. That text can differ per build
         * variant without any change to this class.
         */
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
        // messages
        public static final int al_no_internet_msg = R.string.al_no_internet_msg;
        public static final int al_please_wait = R.string.al_please_wait;
        public static final int al_unable_message_type = R.string.al_unable_message_type;
        /**
         * The twelve month-name string ids sit among the others in that order. As with the txt_
         * ids in IdRes, no calendar index can be taken from their position.
         */
        public static final int april = R.string.april;
        public static final int august = R.string.august;
        public static final int december = R.string.december;
        public static final int february = R.string.february;
        public static final int generic_error = R.string.generic_error;
        public static final int gotit = R.string.gotit;
        public static final int invalid_file_doc = R.string.invalid_file_doc;
        public static final int invalid_file_images = R.string.invalid_file_images;
        public static final int january = R.string.january;
        public static final int july = R.string.july;
        public static final int june = R.string.june;
        public static final int march = R.string.march;
        public static final int may = R.string.may;
        public static final int message_completed_status = R.string.message_completed_status;
        public static final int message_select_file = R.string.message_select_file;
        public static final int message_send = R.string.message_send;
        public static final int message_send_success = R.string.message_send_success;
        public static final int msg_comman_file_size_exceed = R.string.msg_comman_file_size_exceed;
        public static final int msg_compose = R.string.msg_compose;
        public static final int msg_compose_desc = R.string.msg_compose_desc;
        public static final int msg_filter = R.string.msg_filter;
        public static final int msg_filter_desc = R.string.msg_filter_desc;
        public static final int msg_months = R.string.msg_months;
        public static final int msg_months_desc = R.string.msg_months_desc;
        public static final int msg_sending_status = R.string.msg_sending_status;
        public static final int msg_start_sending_msg = R.string.msg_start_sending_msg;
        public static final int msg_video_file_size_exceed = R.string.msg_video_file_size_exceed;
        public static final int next = R.string.next;
        public static final int no_recipient_list = R.string.no_recipient_list;
        public static final int no_subject = R.string.no_subject;
        public static final int november = R.string.november;
        public static final int october = R.string.october;
        public static final int reply_char_limit = R.string.reply_char_limit;
        public static final int select_recipient = R.string.select_recipient;
        public static final int select_recipient_msg = R.string.select_recipient_msg;
        public static final int september = R.string.september;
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
        /**
         * service_url_video_encryption sits in the second run rather than with the other
         * service_url_ entries above. It is read the same way, with getString on its id.
         */
        public static final int service_url_video_encryption = R.string.service_url_video_encryption;
        public static final int video_can_not_increase_speed = R.string.video_can_not_increase_speed;
        public static final int video_speed_feature_not_supported = R.string.video_speed_feature_not_supported;
        public static final int vnote_can_not_add = R.string.vnote_can_not_add;
    }

    /**
     * Dimension ids, converted to pixels for the current density. getDimension returns a float,
     * getDimensionPixelSize rounds to an int of at least 1 for a non-zero size, and
     * getDimensionPixelOffset truncates. For a value of 10.5px these give 10.5, 11 and 10.
     */
    public static final class DimenRes {
        public static final int reply_adapter_width = R.dimen.reply_adapter_width;
        public static final int reply_list_margin_right = R.dimen.reply_list_margin_right;
        /**
         * A size given in dp scales with screen density, so 24dp on a density of 2.0 reads as
         * 48px.
         */
        public static final int add_revision_icon_size = R.dimen.add_revision_icon_size;
        public static final int link_video_minimize_height = R.dimen.link_video_minimize_height;
        public static final int link_video_minimize_width = R.dimen.link_video_minimize_width;
        public static final int vnotes_cure_points_size = R.dimen.vnotes_cure_points_size;
    }

    /**
     * Integer ids, read with Resources.getInteger at the point of use. A change to the integer
     * resources needs no change in this class, and the unit of each number is set by the code that
     * compares against it.
     */
    public static final class IntegerRes {
        public static final int message_any_file_type_size_limitation = R.integer.message_any_file_type_size_limitation;
        public static final int message_video_size_limitation = R.integer.message_video_size_limitation;
        public static final int vnotes_minimum_position = R.integer.vnotes_minimum_position;
    }

    /**
     * Style ids, passed as the theme argument of a Dialog constructor or to setTheme. A theme set
     * with setTheme must be applied before content views are created for its attributes to reach
     * those views.
     */
    public static final class StyleRes {
        public static final int CustomDialogTheme = R.style.CustomDialogTheme;
        public static final int Theme_Dialog_Translucent = R.style.Theme_Dialog_Translucent;
    }

    /**
     * Animation id for AnimationUtils.loadAnimation, which builds a new Animation from the
     * resource on each call. Two views animated from this id therefore run independently.
     */
    public static final class AnimRes {
        public static final int video_watermak_anim = R.anim.video_watermak_anim;
    }

    /**
     * Holds the same id as bool.is_debug_enabled above. Both names resolve to one resource, so
     * changing its value changes what either name reads.
     */
    public static final class BoolRes {
        public static final int is_debug_enabled = R.bool.is_debug_enabled;
    }
}
