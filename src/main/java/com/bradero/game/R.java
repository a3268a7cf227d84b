package com.bradero.game;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903042;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903043;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903044;
        public static int nexage_positions = 2130903045;

        private array() {
        }
    }

    public static final class attr {
        public static int animation = 2130968666;
        public static int position = 2130969034;
        public static int refreshInterval = 2130969052;

        private attr() {
        }
    }

    public static final class integer {
        public static int nexage_ad_height = 2131427337;
        public static int nexage_ad_spacing_x = 2131427338;
        public static int nexage_ad_spacing_y = 2131427339;
        public static int nexage_ad_width = 2131427340;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_id = 2131886166;
        public static int app_name = 2131886167;
        public static int base_url = 2131886179;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886187;
        public static int default_web_client_id = 2131886207;
        public static int error_message_bad_url = 2131886211;
        public static int error_message_file_not_found = 2131886212;
        public static int error_message_general = 2131886213;
        public static int facebook_app_id = 2131886214;
        public static int gcm_defaultSenderId = 2131886218;
        public static int gms_helper_app_misconfigured = 2131886224;
        public static int gms_helper_license_failed = 2131886225;
        public static int gms_helper_sign_in_failed = 2131886226;
        public static int gms_helper_unknown_error = 2131886227;
        public static int google_api_key = 2131886228;
        public static int google_app_id = 2131886229;
        public static int google_crash_reporting_api_key = 2131886230;
        public static int google_storage_bucket = 2131886231;
        public static int language_code = 2131886238;
        public static int nexage_dcn = 2131886242;
        public static int progress_dialog_message_prefix_connecting = 2131886253;
        public static int progress_dialog_message_prefix_downloading = 2131886254;
        public static int progress_dialog_title_connecting = 2131886255;
        public static int progress_dialog_title_downloading = 2131886256;
        public static int project_id = 2131886257;
        public static int text_are_you_sure = 2131886271;
        public static int text_cancel = 2131886272;
        public static int text_canceled = 2131886273;
        public static int text_error = 2131886274;
        public static int text_no = 2131886275;
        public static int text_no_connection = 2131886276;
        public static int text_no_wifi = 2131886277;
        public static int text_not_enough_space = 2131886278;
        public static int text_not_mounted = 2131886279;
        public static int text_quit = 2131886280;
        public static int text_retry = 2131886281;
        public static int text_yes = 2131886282;
        public static int user_message_download_canceled = 2131886283;
        public static int user_message_download_complete = 2131886284;

        private string() {
        }
    }

    public static final class styleable {
        public static int com_nexage_android_NexageAdView_animation;
        public static int com_nexage_android_NexageAdView_position = 1;
        public static int com_nexage_android_NexageAdView_refreshInterval = 2;
        public static int[] com_nexage_android_NexageAdView = new int[]{R.attr.animation, R.attr.position, R.attr.refreshInterval};

        private styleable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132082692;
        public static int provider_paths = 2132082693;

        private xml() {
        }
    }
}
