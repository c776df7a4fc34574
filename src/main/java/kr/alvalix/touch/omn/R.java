package kr.alvalix.touch.omn;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int custom_enter_interpolator = 0x7f01000a;
        public static int custom_exit_interpolator = 0x7f01000b;
        public static int fade_in = 0x7f01000c;
        public static int fade_in_activity = 0x7f01000d;
        public static int fade_in_intro = 0x7f01000e;
        public static int fade_out = 0x7f01000f;
        public static int fade_out_activity = 0x7f010010;
        public static int fast_modal_exit_animation = 0x7f010011;
        public static int modal_animation = 0x7f010012;
        public static int modal_exit_animation = 0x7f010013;
        public static int modal_exit_popup = 0x7f010014;
        public static int modal_popup = 0x7f010015;
        public static int scale_down = 0x7f010016;
        public static int scale_up = 0x7f010017;
        public static int slide_from_left = 0x7f010018;
        public static int slide_from_right = 0x7f010019;
        public static int slide_from_right_barcode = 0x7f01001a;
        public static int slide_out_to_left = 0x7f01001b;
        public static int slide_out_to_right = 0x7f01001c;
        public static int slide_out_to_right_barcode = 0x7f01001d;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 0x7f040026;
        public static int colorPrimary = 0x7f040027;
        public static int colorPrimaryDark = 0x7f040028;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f05004a;
        public static int activity_vertical_margin = 0x7f05004b;
        public static int ad_height = 0x7f05004c;
        public static int intro_log_bottom_margin = 0x7f05005b;
        public static int intro_log_top_margin = 0x7f05005c;
        public static int navigation_height = 0x7f05005d;
        public static int toolbar_height = 0x7f05006d;
    }

    public static final class drawable {
        private drawable() {}

        public static int back_top = 0x7f060053;
        public static int back_top_press = 0x7f060054;
        public static int bar_back = 0x7f060055;
        public static int bar_back_off = 0x7f060056;
        public static int bar_back_press = 0x7f060057;
        public static int bar_home = 0x7f060058;
        public static int bar_home_press = 0x7f060059;
        public static int bar_pre = 0x7f06005a;
        public static int bar_pre_off = 0x7f06005b;
        public static int bar_rot = 0x7f06005c;
        public static int bar_rot_press = 0x7f06005d;
        public static int bar_sns = 0x7f06005e;
        public static int bar_sns_press = 0x7f06005f;
        public static int circle_android = 0x7f060060;
        public static int ic_noti = 0x7f060076;
        public static int ic_noti_small = 0x7f060077;
        public static int intro_bg = 0x7f060078;
        public static int loading_bg = 0x7f060079;
        public static int loading_copyright = 0x7f06007a;
        public static int loading_slogo = 0x7f06007b;
        public static int loading_tenlogo = 0x7f06007c;
        public static int loading_titlelogo = 0x7f06007d;
        public static int more = 0x7f06007e;
        public static int nav_bar_close_n = 0x7f06007f;
        public static int nav_bar_close_p = 0x7f060080;
        public static int notice_new = 0x7f060081;
        public static int off_btn = 0x7f06008e;
        public static int on_btn = 0x7f06008f;
        public static int progress_anim = 0x7f060090;
        public static int raised_selector_gray_button = 0x7f060091;
        public static int raised_selector_white_button = 0x7f060092;
        public static int selector_auto_login_on_off = 0x7f060093;
        public static int selector_button_setting = 0x7f060094;
        public static int selector_navi_back = 0x7f060095;
        public static int selector_navi_close = 0x7f060096;
        public static int selector_navi_home = 0x7f060097;
        public static int selector_navi_prev = 0x7f060098;
        public static int selector_navi_refresh = 0x7f060099;
        public static int selector_navi_share = 0x7f06009a;
        public static int selector_text_size_01 = 0x7f06009b;
        public static int selector_text_size_02 = 0x7f06009c;
        public static int selector_text_size_03 = 0x7f06009d;
        public static int selector_text_size_04 = 0x7f06009e;
        public static int selector_toolbar_back = 0x7f06009f;
        public static int set_icon = 0x7f0600a0;
        public static int set_press = 0x7f0600a1;
        public static int size_l_off = 0x7f0600a2;
        public static int size_l_on = 0x7f0600a3;
        public static int size_m_off = 0x7f0600a4;
        public static int size_m_on = 0x7f0600a5;
        public static int size_s_off = 0x7f0600a6;
        public static int size_s_on = 0x7f0600a7;
        public static int size_xl_off = 0x7f0600a8;
        public static int size_xl_on = 0x7f0600a9;
        public static int solid_cell_dark_gray = 0x7f0600aa;
        public static int solid_cell_gray = 0x7f0600ab;
        public static int solid_cell_white = 0x7f0600ac;
        public static int start_popup_img = 0x7f0600ad;
    }

    public static final class id {
        private id() {}

        public static int alarmButton01 = 0x7f07001d;
        public static int alarmButton02 = 0x7f07001e;
        public static int alarmButton03 = 0x7f07001f;
        public static int alarmButton04 = 0x7f070020;
        public static int alarmButton05 = 0x7f070021;
        public static int alarmButton06 = 0x7f070022;
        public static int alarmButton07 = 0x7f070023;
        public static int alarmButton08 = 0x7f070024;
        public static int alarmButton09 = 0x7f070025;
        public static int alarmButton10 = 0x7f070026;
        public static int alarmButtonAll = 0x7f070027;
        public static int autoLoginButton = 0x7f07002c;
        public static int autoLoginLayout = 0x7f07002d;
        public static int backButton = 0x7f07002e;
        public static int cellLayout = 0x7f070034;
        public static int cellTitleLabel = 0x7f070035;
        public static int changePasswordLayout = 0x7f070036;
        public static int childWebView = 0x7f070038;
        public static int childWebViewLayout = 0x7f070039;
        public static int closeButton = 0x7f07003b;
        public static int closeLabel = 0x7f07003c;
        public static int container = 0x7f07003e;
        public static int containerLayout = 0x7f07003f;
        public static int dateLabel = 0x7f070044;
        public static int dialogWebView = 0x7f070047;
        public static int doneButton = 0x7f070049;
        public static int drawer = 0x7f07004a;
        public static int drawerLayout = 0x7f07004b;
        public static int emptyView = 0x7f07004d;
        public static int listView = 0x7f070060;
        public static int loadingLabel = 0x7f070062;
        public static int loadingViewLayout = 0x7f070063;
        public static int localVersionLabel = 0x7f070064;
        public static int navBackButton = 0x7f070069;
        public static int navCloseButton = 0x7f07006a;
        public static int navHomeButton = 0x7f07006b;
        public static int navPrevButton = 0x7f07006c;
        public static int navRefreshButton = 0x7f07006d;
        public static int navRefreshNormalView = 0x7f07006e;
        public static int navRefreshPressView = 0x7f07006f;
        public static int navShareButton = 0x7f070070;
        public static int navigationView = 0x7f070071;
        public static int newIconView = 0x7f070073;
        public static int popupWebView = 0x7f07007a;
        public static int progressView = 0x7f07007b;
        public static int serverVersionLabel = 0x7f070090;
        public static int sessionStatusLabel = 0x7f070091;
        public static int splashLayout = 0x7f070097;
        public static int textSize01 = 0x7f0700a3;
        public static int textSize02 = 0x7f0700a4;
        public static int textSize03 = 0x7f0700a5;
        public static int textSize04 = 0x7f0700a6;
        public static int titleLabel = 0x7f0700ac;
        public static int toolbar = 0x7f0700ae;
        public static int toolbarLineView = 0x7f0700af;
        public static int updateLabel = 0x7f0700b4;
        public static int webView = 0x7f0700b6;
        public static int webViewProgress = 0x7f0700b7;
    }

    public static final class layout {
        private layout() {}

        public static int activity_alarm = 0x7f09001b;
        public static int activity_main = 0x7f09001c;
        public static int activity_notify = 0x7f09001d;
        public static int activity_setting = 0x7f09001e;
        public static int activity_splash = 0x7f09001f;
        public static int activity_toolbar = 0x7f090020;
        public static int activity_webview = 0x7f090021;
        public static int cell_notify = 0x7f090022;
        public static int dialog_loading = 0x7f090023;
        public static int dialog_permission = 0x7f090024;
        public static int dialog_webview = 0x7f090025;
        public static int footer_list_loading = 0x7f090026;
        public static int fragment_webview = 0x7f090027;
        public static int view_navigation = 0x7f09003c;
        public static int view_popup_webview = 0x7f09003d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;
    }

    public static final class string {
        private string() {}

        public static int alert_btn_no = 0x7f0b001f;
        public static int alert_btn_yes = 0x7f0b0020;
        public static int alert_message_allow_push = 0x7f0b0021;
        public static int alert_message_permission = 0x7f0b0022;
        public static int app_name = 0x7f0b0023;
        public static int call_permission_toast = 0x7f0b0024;
        public static int default_web_client_id = 0x7f0b0037;
        public static int gcm_defaultSenderId = 0x7f0b0039;
        public static int google_api_key = 0x7f0b003a;
        public static int google_app_id = 0x7f0b003b;
        public static int google_crash_reporting_api_key = 0x7f0b003c;
        public static int google_storage_bucket = 0x7f0b003d;
        public static int label_no_alarm = 0x7f0b003e;
        public static int project_id = 0x7f0b003f;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0c0005;
        public static int AppTheme_Fullscreen = 0x7f0c0006;
        public static int Dialog = 0x7f0c00a5;
        public static int DimDialog = 0x7f0c00a6;
        public static int TransparentDialog = 0x7f0c0126;
    }

    public static final class xml {
        private xml() {}

        public static int provider_paths = 0x7f0e0000;
    }
}
