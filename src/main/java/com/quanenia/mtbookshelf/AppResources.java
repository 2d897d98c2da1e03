package com.quanenia.mtbookshelf;

import com.robomateplus.holyheart.R;

/**
 * The resource ids the e-book shelf's classes use, grouped as the code names them; each is the id
 * of the generated R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class AppStrings {
        public static final int app_ebook_content_authority = R.string.app_ebook_content_authority;
        public static final int opensans_bold_3 = R.string.opensans_bold_3;
        public static final int opensans_regular_2 = R.string.opensans_regular_2;
    }

    public static final class Color2 {
        public static final int landing_header_color = R.color.landing_header_color;
        public static final int landing_header_pressed = R.color.landing_header_pressed;
    }

    public static final class Id {
        public static final int btnUserProf_renew = R.id.btnUserProf_renew;
        public static final int course_header_container = R.id.course_header_container;
        public static final int tvCourseValidityDate = R.id.tvCourseValidityDate;
        public static final int txtCourseProductName = R.id.txtCourseProductName;
        public static final int txtCourseProductType = R.id.txtCourseProductType;
    }

    public static final class Layout {
        public static final int list_item_products_in_robocourse = R.layout.list_item_products_in_robocourse;
        public static final int list_item_products_in_user_profile = R.layout.list_item_products_in_user_profile;
    }
}
