/*
 * Re-exports resource ids from the generated R class, grouped into nested classes by resource
 * type. Every field is a static final int copied from one R field. It holds the id, not the
 * resource's value, which still has to be resolved through a Context or Resources call of the
 * matching type. Several ids appear under two groups, so renaming or removing a resource breaks
 * compilation until each line reading it is updated. The fields are compile-time constants, usable
 * as switch labels, only when the R fields they copy are constants themselves.
 */
package com.quanenia.mtbookshelf;

import com.robomateplus.holyheart.R;

/**
 * The resource ids the e-book shelf's classes use, grouped as the code names them; each is the id
 * of the generated R.
 */
public final class AppResources {

    /**
     * All members are static, so no instance is needed. The nested classes keep their implicit
     * public constructors, so this blocks instances of AppResources alone.
     */
    private AppResources() {
    }

    /**
     * The single entry is an R.anim id. The XML file behind it decides which inflater the caller
     * must use to load it.
     */
    public static final class Anim {
        public static final int changebounds_with_arcmotion = R.anim.changebounds_with_arcmotion;
    }

    /**
     * String ids, read with getString. The text comes from the resource set that matches the
     * device's current locale and configuration, so one id can yield different text on different
     * devices.
     */
    public static final class AppStrings {
        public static final int al_book_not_avl = R.string.al_book_not_avl;
        public static final int al_exit_app = R.string.al_exit_app;
        public static final int al_no_internet_msg = R.string.al_no_internet_msg;
        public static final int al_please_wait = R.string.al_please_wait;
        public static final int alert_logout_text = R.string.alert_logout_text;
        public static final int alert_logout_title = R.string.alert_logout_title;
        public static final int app_ebook_content_authority = R.string.app_ebook_content_authority;
        /**
         * If the resource text holds format placeholders, getString(id, args) fills them through
         * String.format. Arguments that do not fit a placeholder's conversion throw
         * IllegalFormatException.
         */
        public static final int book_hhmmss_format = R.string.book_hhmmss_format;
        public static final int btn_text_buy = R.string.btn_text_buy;
        public static final int ebook_book_download_started = R.string.ebook_book_download_started;
        public static final int ebook_browse_course = R.string.ebook_browse_course;
        public static final int ebook_browse_course_desc = R.string.ebook_browse_course_desc;
        public static final int ebook_detail = R.string.ebook_detail;
        public static final int ebook_download_image_desc = R.string.ebook_download_image_desc;
        public static final int ebook_search = R.string.ebook_search;
        public static final int ebook_search_desc = R.string.ebook_search_desc;
        public static final int ebook_subject = R.string.ebook_subject;
        public static final int ebook_subject_desc = R.string.ebook_subject_desc;
        public static final int ebook_subscribe = R.string.ebook_subscribe;
        public static final int ebook_subscribe_desc = R.string.ebook_subscribe_desc;
        public static final int free_video_remaining_message = R.string.free_video_remaining_message;
        public static final int free_video_test_expired_popup_message = R.string.free_video_test_expired_popup_message;
        public static final int gotit = R.string.gotit;
        public static final int landing_page_icon_my_bag_text = R.string.landing_page_icon_my_bag_text;
        public static final int navigation_drawer_close = R.string.navigation_drawer_close;
        public static final int navigation_drawer_open = R.string.navigation_drawer_open;
        public static final int next = R.string.next;
        /**
         * opensans_bold_3, opensans_regular_2, please_wait and al_please_wait also appear in
         * Strings; each pair reads the same R field and so holds the same number.
         */
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
        public static final int please_wait = R.string.please_wait;
        public static final int store_url = R.string.store_url;
        public static final int store_url_renew = R.string.store_url_renew;
        public static final int ugc_mydata_page_label = R.string.ugc_mydata_page_label;
        public static final int user_subscription_type_freemium = R.string.user_subscription_type_freemium;
        public static final int yes = R.string.yes;
    }

    /**
     * An R.array id. Resources.obtainTypedArray reads an array resource of any element type, and
     * the TypedArray it returns has to be recycled after use. getStringArray and getIntArray need
     * the matching element type.
     */
    public static final class Array {
        public static final int jazzy_effects = R.array.jazzy_effects;
    }

    /**
     * Read with Resources.getBoolean at run time, not at compile time. A qualified resource folder
     * can therefore give a flag such as is_debug_enabled a different value for a different device
     * configuration.
     */
    public static final class Bool {
        public static final int is_debug_enabled = R.bool.is_debug_enabled;
        public static final int is_dummy_ebook_enable = R.bool.is_dummy_ebook_enable;
        public static final int is_exception_handler_enabled = R.bool.is_exception_handler_enabled;
        public static final int is_forceful_register = R.bool.is_forceful_register;
    }

    /**
     * Holds only bag_statusbar, which Color2 also lists with the same id. Within AppResources the
     * simple name Color means this nested class, so code here that needs android.graphics.Color
     * must write its full name, and a file cannot single-type-import both.
     */
    public static final class Color {
        public static final int bag_statusbar = R.color.bag_statusbar;
    }

    /**
     * These are colour ids, not ARGB values. Resolve one with Context.getColor or
     * Resources.getColor before passing it to a setter such as setBackgroundColor. Passed as it
     * is, the id number itself would be painted as a colour.
     */
    public static final class Color2 {
        public static final int all_selection_color = R.color.all_selection_color;
        public static final int bag_statusbar = R.color.bag_statusbar;
        public static final int book_shelf_header_color = R.color.book_shelf_header_color;
        public static final int course_change_icon_color = R.color.course_change_icon_color;
        public static final int gray = R.color.gray;
        public static final int landing_header_color = R.color.landing_header_color;
        public static final int landing_header_pressed = R.color.landing_header_pressed;
        public static final int login_focused = R.color.login_focused;
        public static final int no_internet_enable_botton_color_primary = R.color.no_internet_enable_botton_color_primary;
        public static final int no_internet_enable_botton_color_secondary = R.color.no_internet_enable_botton_color_secondary;
        public static final int referal_button_pressed = R.color.referal_button_pressed;
        public static final int referal_dialog_color = R.color.referal_dialog_color;
        public static final int subscribe_btn_border = R.color.subscribe_btn_border;
        public static final int transparent_bg = R.color.transparent_bg;
        public static final int user_info_back_color = R.color.user_info_back_color;
        public static final int user_info_status_bar = R.color.user_info_status_bar;
        public static final int user_profile_tab_non_selected = R.color.user_profile_tab_non_selected;
        public static final int user_profile_tab_selected = R.color.user_profile_tab_selected;
        public static final int white = R.color.white;
    }

    /**
     * A third colour group. Its gray and transparent_bg hold the same ids as the fields of the
     * same name in Color2.
     */
    public static final class Colors {
        public static final int cancel_button_pressed = R.color.cancel_button_pressed;
        public static final int gray = R.color.gray;
        public static final int otp_blue_color_disable = R.color.otp_blue_color_disable;
        public static final int register_button_pressed = R.color.register_button_pressed;
        public static final int register_button_primary = R.color.register_button_primary;
        public static final int setting_button_pressed = R.color.setting_button_pressed;
        public static final int transparent_bg = R.color.transparent_bg;
    }

    /**
     * getDimension returns pixels as a float after the display density is applied.
     * getDimensionPixelSize rounds to a whole pixel and returns at least 1 for any non-zero size.
     */
    public static final class Dimen {
        public static final int close_button_size = R.dimen.close_button_size;
        public static final int course_std_list_textbox_height = R.dimen.course_std_list_textbox_height;
        /**
         * To pass one of the text_appearence sizes to TextView.setTextSize, use
         * TypedValue.COMPLEX_UNIT_PX with the pixel value. The one-argument setTextSize reads its
         * number as sp and would scale it a second time.
         */
        public static final int text_appearence_large = R.dimen.text_appearence_large;
        public static final int text_appearence_small = R.dimen.text_appearence_small;
    }

    /**
     * R.drawable.book_cover and the Id.book_cover below come from different R classes, so they are
     * different numbers. Swapping one for the other still compiles but finds no view or loads the
     * wrong resource at run time.
     */
    public static final class Drawable {
        public static final int book_cover = R.drawable.book_cover;
    }

    public static final class Drawable2 {
        public static final int transprent_pattern = R.drawable.transprent_pattern;
        public static final int transprent_pattern_mobile = R.drawable.transprent_pattern_mobile;
    }

    /**
     * View ids for findViewById. A lookup returns null when no view with that id is in the
     * inflated hierarchy, so an id is useful only with a layout that declares it. Pairs such as
     * txtBatchID and txtBatchID1 are separate ids for separate views.
     */
    public static final class Id {
        public static final int backbutton = R.id.backbutton;
        public static final int backdrop = R.id.backdrop;
        public static final int bcourseheader_container = R.id.bcourseheader_container;
        public static final int book_actionBarLogo = R.id.book_actionBarLogo;
        public static final int book_cover = R.id.book_cover;
        public static final int book_detail_container = R.id.book_detail_container;
        public static final int book_info = R.id.book_info;
        public static final int book_title = R.id.book_title;
        public static final int book_toc_chapter = R.id.book_toc_chapter;
        public static final int book_toc_complete_status = R.id.book_toc_complete_status;
        public static final int book_toc_timespent = R.id.book_toc_timespent;
        public static final int book_total_pages = R.id.book_total_pages;
        public static final int book_total_time_spent = R.id.book_total_time_spent;
        public static final int book_transparent_pattern = R.id.book_transparent_pattern;
        public static final int book_views = R.id.book_views;
        public static final int bookrevealShowContainer = R.id.bookrevealShowContainer;
        public static final int bottomBarSidePanelUserInfo = R.id.bottomBarSidePanelUserInfo;
        public static final int bottomtoolbar = R.id.bottomtoolbar;
        public static final int btnCancel = R.id.btnCancel;
        public static final int btnChange = R.id.btnChange;
        public static final int btnChangePassword = R.id.btnChangePassword;
        public static final int btnStickynote = R.id.btnStickynote;
        public static final int btnToc = R.id.btnToc;
        public static final int btnUserProf_renew = R.id.btnUserProf_renew;
        public static final int btn_change_setting = R.id.btn_change_setting;
        public static final int btn_log_out = R.id.btn_log_out;
        public static final int btn_popup_subscribe = R.id.btn_popup_subscribe;
        public static final int btn_subscribe = R.id.btn_subscribe;
        public static final int btnback = R.id.btnback;
        public static final int btnfitto = R.id.btnfitto;
        public static final int btnpagesstate = R.id.btnpagesstate;
        public static final int btnpentool = R.id.btnpentool;
        public static final int btnsearch = R.id.btnsearch;
        public static final int course_header_container = R.id.course_header_container;
        public static final int detail_progressbar = R.id.detail_progressbar;
        public static final int detail_progresstext = R.id.detail_progresstext;
        public static final int download_container = R.id.download_container;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int drawerlistview = R.id.drawerlistview;
        public static final int edtConfirmPassword = R.id.edtConfirmPassword;
        public static final int edtNewPassword = R.id.edtNewPassword;
        public static final int edtOldPassword = R.id.edtOldPassword;
        public static final int glossary_close = R.id.glossary_close;
        public static final int glossary_container = R.id.glossary_container;
        public static final int glossary_explanation = R.id.glossary_explanation;
        public static final int glossary_item = R.id.glossary_item;
        public static final int heading1 = R.id.heading1;
        public static final int heading2 = R.id.heading2;
        public static final int heading3 = R.id.heading3;
        public static final int icon_no_internet = R.id.icon_no_internet;
        public static final int lbl_no_internet = R.id.lbl_no_internet;
        public static final int lbl_oops = R.id.lbl_oops;
        public static final int mainContainer = R.id.mainContainer;
        public static final int maskFrame = R.id.maskFrame;
        public static final int maskFrameTwoPage = R.id.maskFrameTwoPage;
        public static final int maskImage = R.id.maskImage;
        public static final int mobileCenterProgress = R.id.mobileCenterProgress;
        public static final int navigation_drawer = R.id.navigation_drawer;
        public static final int no_internet_container = R.id.no_internet_container;
        public static final int pager = R.id.pager;
        public static final int pg_download_status = R.id.pg_download_status;
        public static final int profile_pic = R.id.profile_pic;
        /**
         * progres_container and progress_container are two distinct ids despite the near-identical
         * spelling, so a lookup with the wrong one returns null.
         */
        public static final int progres_container = R.id.progres_container;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_container = R.id.progress_container;
        public static final int progressbar = R.id.progressbar;
        public static final int progresstext = R.id.progresstext;
        public static final int recyclerContainer = R.id.recyclerContainer;
        public static final int recyclerView = R.id.recyclerView;
        public static final int recyclerView_product_validity = R.id.recyclerView_product_validity;
        public static final int rlt_profile_pic_container = R.id.rlt_profile_pic_container;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_view = R.id.search_view;
        public static final int seekbarProgress = R.id.seekbarProgress;
        public static final int subs_expired_pop_container = R.id.subs_expired_pop_container;
        public static final int tabs_subjects_ebook = R.id.tabs_subjects_ebook;
        public static final int tabs_user_profile = R.id.tabs_user_profile;
        public static final int textChapterPage = R.id.textChapterPage;
        public static final int textChapterTitle = R.id.textChapterTitle;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int topLevelLayout = R.id.topLevelLayout;
        public static final int toptoolbar = R.id.toptoolbar;
        public static final int tvBookCourseName = R.id.tvBookCourseName;
        public static final int tvClose = R.id.tvClose;
        public static final int tvCourseChageIcon = R.id.tvCourseChageIcon;
        public static final int tvCourseValidityDate = R.id.tvCourseValidityDate;
        public static final int tvEbookTitle = R.id.tvEbookTitle;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tv_book_subscription_days = R.id.tv_book_subscription_days;
        public static final int tv_download_cover = R.id.tv_download_cover;
        public static final int tv_download_indicator = R.id.tv_download_indicator;
        public static final int tv_no_course_avl = R.id.tv_no_course_avl;
        public static final int tv_no_ebook = R.id.tv_no_ebook;
        public static final int tvcoursename = R.id.tvcoursename;
        public static final int tvdownload = R.id.tvdownload;
        public static final int tvusername = R.id.tvusername;
        public static final int txtBatchID = R.id.txtBatchID;
        public static final int txtBatchID1 = R.id.txtBatchID1;
        public static final int txtBoard = R.id.txtBoard;
        public static final int txtBookAnimationIcon = R.id.txtBookAnimationIcon;
        public static final int txtCameraIcon = R.id.txtCameraIcon;
        public static final int txtChangePS = R.id.txtChangePS;
        public static final int txtChangeProfileImage = R.id.txtChangeProfileImage;
        public static final int txtClearPic = R.id.txtClearPic;
        public static final int txtCourseProductName = R.id.txtCourseProductName;
        public static final int txtCourseProductType = R.id.txtCourseProductType;
        public static final int txtDateofAdm = R.id.txtDateofAdm;
        public static final int txtDateofAdm1 = R.id.txtDateofAdm1;
        public static final int txtDeviceDetails = R.id.txtDeviceDetails;
        public static final int txtEmailID = R.id.txtEmailID;
        public static final int txtEmailID1 = R.id.txtEmailID1;
        public static final int txtGallary = R.id.txtGallary;
        public static final int txtJoiningCenter = R.id.txtJoiningCenter;
        public static final int txtJoiningCenter1 = R.id.txtJoiningCenter1;
        public static final int txtMobileNo = R.id.txtMobileNo;
        public static final int txtMobileNo1 = R.id.txtMobileNo1;
        public static final int txtPhoneNo = R.id.txtPhoneNo;
        public static final int txtPhoneNo1 = R.id.txtPhoneNo1;
        public static final int txtProductNo = R.id.txtProductNo;
        public static final int txtProductNo1 = R.id.txtProductNo1;
        public static final int txtProfilePicIcon = R.id.txtProfilePicIcon;
        public static final int txtSettingIcon = R.id.txtSettingIcon;
        public static final int txtTabletIEMINo = R.id.txtTabletIEMINo;
        public static final int txtTabletIEMINo1 = R.id.txtTabletIEMINo1;
        public static final int txtTakePicture = R.id.txtTakePicture;
        public static final int txtUserID = R.id.txtUserID;
        public static final int txtUserID1 = R.id.txtUserID1;
        public static final int txtUserInfoIcon = R.id.txtUserInfoIcon;
        public static final int txtUserInfoTab = R.id.txtUserInfoTab;
        public static final int txtUserName = R.id.txtUserName;
        public static final int txt_help = R.id.txt_help;
        public static final int txt_product_no_data = R.id.txt_product_no_data;
        public static final int txtbookname = R.id.txtbookname;
        public static final int user_profile_email_container = R.id.user_profile_email_container;
        public static final int user_profile_mobile_container = R.id.user_profile_mobile_container;
        public static final int user_profile_phone_container = R.id.user_profile_phone_container;
        public static final int userimage = R.id.userimage;
        public static final int userspicode_container = R.id.userspicode_container;
        public static final int viewpager_ebook = R.id.viewpager_ebook;
        public static final int viewpager_user_profile = R.id.viewpager_user_profile;
    }

    /**
     * Within AppResources the simple name Integer now means this nested class, so code in this
     * file that needs java.lang.Integer, for example its parseInt, must write java.lang.Integer.
     * The field is an R.integer id, and its number comes from Resources.getInteger.
     */
    public static final class Integer {
        public static final int book_timespent_upperlimit = R.integer.book_timespent_upperlimit;
    }

    /**
     * Also R.integer ids. Like Integer, this group holds ids, not the counts or durations
     * themselves.
     */
    public static final class Integer2 {
        public static final int anim_duration_long = R.integer.anim_duration_long;
        public static final int saved_video_view_played_count_without_login = R.integer.saved_video_view_played_count_without_login;
    }

    /**
     * seekbar_thumb_size is an integer resource, not a dimension. Its value is the plain number
     * stored in the resource, with no density scaling applied by getInteger.
     */
    public static final class Integers {
        public static final int seekbar_thumb_size = R.integer.seekbar_thumb_size;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate. The choice between a layout and its
     * _mobile or _portrait counterpart is made by the code that reads these fields.
     */
    public static final class Layout {
        public static final int activity_book_shelf_book_list = R.layout.activity_book_shelf_book_list;
        public static final int activity_ebook_reader = R.layout.activity_ebook_reader;
        public static final int activity_user_info = R.layout.activity_user_info;
        public static final int activity_user_info_mobile = R.layout.activity_user_info_mobile;
        public static final int custom_change_password = R.layout.custom_change_password;
        public static final int fragment_board_list = R.layout.fragment_board_list;
        public static final int fragment_book_detail = R.layout.fragment_book_detail;
        public static final int fragment_book_detail_portrait = R.layout.fragment_book_detail_portrait;
        public static final int fragment_navigation_drawer = R.layout.fragment_navigation_drawer;
        public static final int fragment_navigation_drawer_mobile = R.layout.fragment_navigation_drawer_mobile;
        public static final int fragment_user_info = R.layout.fragment_user_info;
        public static final int fragment_user_product = R.layout.fragment_user_product;
        public static final int list_item_book_shelf_book_toc = R.layout.list_item_book_shelf_book_toc;
        public static final int list_item_products_in_robocourse = R.layout.list_item_products_in_robocourse;
        public static final int list_item_products_in_user_profile = R.layout.list_item_products_in_user_profile;
        public static final int list_item_robo_course = R.layout.list_item_robo_course;
        public static final int list_view_book_shelf_book = R.layout.list_view_book_shelf_book;
        public static final int popup_subscription_expired = R.layout.popup_subscription_expired;
        public static final int select_avtar_dialog = R.layout.select_avtar_dialog;
        public static final int user_info_custom_tab = R.layout.user_info_custom_tab;
    }

    /**
     * Shares four ids with AppStrings: al_please_wait, opensans_bold_3, opensans_regular_2 and
     * please_wait. Each pair is equal because both fields read the same R field.
     */
    public static final class Strings {
        public static final int al_please_wait = R.string.al_please_wait;
        public static final int alert_mandatory_filed = R.string.alert_mandatory_filed;
        public static final int alert_password_mismatch_filed = R.string.alert_password_mismatch_filed;
        public static final int generic_error = R.string.generic_error;
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
        public static final int please_wait = R.string.please_wait;
        /**
         * This int is only the id. The resource text comes from
         * getString(Strings.student_db_name), and String.valueOf of the field yields digits, not
         * that text.
         */
        public static final int student_db_name = R.string.student_db_name;
    }

    /**
     * Style and Styles both hold R.style.CustomDialogTheme. Either one passed as the theme id of a
     * Dialog constructor gives the same result.
     */
    public static final class Style {
        public static final int CustomDialogTheme = R.style.CustomDialogTheme;
    }

    public static final class Styles {
        public static final int CustomDialogTheme = R.style.CustomDialogTheme;
    }
}
