package app.okdone;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070094;
        public static int ic_launcher_foreground = 0x7f070095;
        public static int shell = 0x7f0700a4;
        public static int splash = 0x7f0700a5;
        public static int widget_preview_bg = 0x7f0700a9;
        public static int widget_preview_pill = 0x7f0700aa;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int widget_quick_actions_preview = 0x7f0b04b9;
        public static int widget_tasks_preview = 0x7f0b04ba;
        private layout() {}
    }

    public static final class xml {
        public static int config = 0x7f110000;
        public static int file_paths = 0x7f110001;
        public static int widget_quick_actions = 0x7f110003;
        public static int widget_tasks = 0x7f110004;
        private xml() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int custom_url_scheme = 0x7f0e0039;
        public static int gcm_defaultSenderId = 0x7f0e0041;
        public static int google_api_key = 0x7f0e0045;
        public static int google_app_id = 0x7f0e0046;
        public static int google_crash_reporting_api_key = 0x7f0e0047;
        public static int google_storage_bucket = 0x7f0e0048;
        public static int package_name = 0x7f0e0087;
        public static int project_id = 0x7f0e0088;
        public static int reminders_channel = 0x7f0e008b;
        public static int reminders_channel_description = 0x7f0e008c;
        public static int share_target_label = 0x7f0e008f;
        public static int title_activity_main = 0x7f0e0097;
        public static int widget_quick_actions_description = 0x7f0e009a;
        public static int widget_tasks_description = 0x7f0e009b;
        public static int widget_tasks_label = 0x7f0e009c;
        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0f0005;
        public static int AppTheme_Auth = 0x7f0f0006;
        public static int AppTheme_Dark = 0x7f0f0007;
        public static int AppTheme_Invisible = 0x7f0f0008;
        public static int AppTheme_Main = 0x7f0f0009;
        public static int AppTheme_NoActionBar = 0x7f0f000a;
        public static int AppTheme_NoActionBarLaunch = 0x7f0f000b;
        private style() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f05006f;
        public static int okdone_canvas = 0x7f05007e;
        public static int okdone_shell = 0x7f05007f;
        private color() {}
    }
}
