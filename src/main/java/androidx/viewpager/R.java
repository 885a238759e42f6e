package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int alpha = 0x7f030029;
        public static int font = 0x7f030085;
        public static int fontProviderAuthority = 0x7f030087;
        public static int fontProviderCerts = 0x7f030088;
        public static int fontProviderFetchStrategy = 0x7f03008a;
        public static int fontProviderFetchTimeout = 0x7f03008b;
        public static int fontProviderPackage = 0x7f03008c;
        public static int fontProviderQuery = 0x7f03008d;
        public static int fontStyle = 0x7f03008f;
        public static int fontVariationSettings = 0x7f030090;
        public static int fontWeight = 0x7f030091;
        public static int ttcIndex = 0x7f030127;
    }

    public static final class color {
        private color() {}

        public static int notification_action_color_filter = 0x7f05007c;
        public static int notification_icon_bg_color = 0x7f05007d;
        public static int ripple_material_light = 0x7f050089;
        public static int secondary_text_default_material_light = 0x7f05008b;
    }

    public static final class dimen {
        private dimen() {}

        public static int compat_button_inset_horizontal_material = 0x7f060053;
        public static int compat_button_inset_vertical_material = 0x7f060054;
        public static int compat_button_padding_horizontal_material = 0x7f060055;
        public static int compat_button_padding_vertical_material = 0x7f060056;
        public static int compat_control_corner_material = 0x7f060057;
        public static int compat_notification_large_icon_max_height = 0x7f060058;
        public static int compat_notification_large_icon_max_width = 0x7f060059;
        public static int notification_action_icon_size = 0x7f060066;
        public static int notification_action_text_size = 0x7f060067;
        public static int notification_big_circle_margin = 0x7f060068;
        public static int notification_content_margin_start = 0x7f060069;
        public static int notification_large_icon_height = 0x7f06006a;
        public static int notification_large_icon_width = 0x7f06006b;
        public static int notification_main_column_padding_top = 0x7f06006c;
        public static int notification_media_narrow_margin = 0x7f06006d;
        public static int notification_right_icon_size = 0x7f06006e;
        public static int notification_right_side_padding_top = 0x7f06006f;
        public static int notification_small_icon_background_padding = 0x7f060070;
        public static int notification_small_icon_size_as_large = 0x7f060071;
        public static int notification_subtext_size = 0x7f060072;
        public static int notification_top_pad = 0x7f060073;
        public static int notification_top_pad_large_text = 0x7f060074;
    }

    public static final class drawable {
        private drawable() {}

        public static int notification_action_background = 0x7f070097;
        public static int notification_bg = 0x7f070098;
        public static int notification_bg_low = 0x7f070099;
        public static int notification_bg_low_normal = 0x7f07009a;
        public static int notification_bg_low_pressed = 0x7f07009b;
        public static int notification_bg_normal = 0x7f07009c;
        public static int notification_bg_normal_pressed = 0x7f07009d;
        public static int notification_icon_background = 0x7f07009e;
        public static int notification_template_icon_bg = 0x7f0700a0;
        public static int notification_template_icon_low_bg = 0x7f0700a1;
        public static int notification_tile_bg = 0x7f0700a2;
        public static int notify_panel_notification_icon_bg = 0x7f0700a3;
    }

    public static final class id {
        private id() {}

        public static int action_container = 0x7f08002e;
        public static int action_divider = 0x7f080030;
        public static int action_image = 0x7f080031;
        public static int action_text = 0x7f080037;
        public static int actions = 0x7f080038;
        public static int async = 0x7f080041;
        public static int blocking = 0x7f080044;
        public static int chronometer = 0x7f0800ae;
        public static int forever = 0x7f0800c7;
        public static int icon = 0x7f0800d1;
        public static int icon_group = 0x7f0800d2;
        public static int info = 0x7f0800d6;
        public static int italic = 0x7f0800d9;
        public static int line1 = 0x7f0800dc;
        public static int line3 = 0x7f0800dd;
        public static int normal = 0x7f0800e5;
        public static int notification_background = 0x7f0800e6;
        public static int notification_main_column = 0x7f0800e7;
        public static int notification_main_column_container = 0x7f0800e8;
        public static int right_icon = 0x7f0800f5;
        public static int right_side = 0x7f0800f6;
        public static int tag_transition_group = 0x7f080126;
        public static int tag_unhandled_key_event_manager = 0x7f080127;
        public static int tag_unhandled_key_listeners = 0x7f080128;
        public static int text = 0x7f08012a;
        public static int text2 = 0x7f08012b;
        public static int time = 0x7f08012f;
        public static int title = 0x7f080130;
    }

    public static final class integer {
        private integer() {}

        public static int status_bar_notification_info_maxnum = 0x7f090007;
    }

    public static final class layout {
        private layout() {}

        public static int notification_action = 0x7f0b0274;
        public static int notification_action_tombstone = 0x7f0b0275;
        public static int notification_template_custom_big = 0x7f0b0276;
        public static int notification_template_icon_group = 0x7f0b0277;
        public static int notification_template_part_chronometer = 0x7f0b0278;
        public static int notification_template_part_time = 0x7f0b0279;
    }

    public static final class string {
        private string() {}

        public static int status_bar_notification_info_overflow = 0x7f0e0093;
    }

    public static final class style {
        private style() {}

        public static int TextAppearance_Compat_Notification = 0x7f0f011f;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0f0120;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f0121;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0f0122;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0f0123;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0f0192;
        public static int Widget_Compat_NotificationActionText = 0x7f0f0193;
    }

    public static final class styleable {
        private styleable() {}

        // aapt resource value: { 0x010101a5,0x0101031f,0x01010647,0x7f030029,0x7f0300a5 }
        public static int[] ColorStateListItem = new int[] {
            16843173,
            16843551,
            16844359,
            0x7f030029,
            0x7f0300a5
        };

        // aapt resource value: 3
        public static int ColorStateListItem_alpha = 3;

        // aapt resource value: 1
        public static int ColorStateListItem_android_alpha = 1;

        // aapt resource value: 0
        public static int ColorStateListItem_android_color = 0;

        // aapt resource value: 2
        public static int ColorStateListItem_android_lStar = 2;

        // aapt resource value: 4
        public static int ColorStateListItem_lStar = 4;

        // aapt resource value: { 0x7f030087,0x7f030088,0x7f030089,0x7f03008a,0x7f03008b,0x7f03008c,0x7f03008d,0x7f03008e }
        public static int[] FontFamily = new int[] {
            0x7f030087,
            0x7f030088,
            0x7f030089,
            0x7f03008a,
            0x7f03008b,
            0x7f03008c,
            0x7f03008d,
            0x7f03008e
        };

        // aapt resource value: 0
        public static int FontFamily_fontProviderAuthority = 0;

        // aapt resource value: 1
        public static int FontFamily_fontProviderCerts = 1;

        // aapt resource value: 2
        public static int FontFamily_fontProviderFallbackQuery = 2;

        // aapt resource value: 3
        public static int FontFamily_fontProviderFetchStrategy = 3;

        // aapt resource value: 4
        public static int FontFamily_fontProviderFetchTimeout = 4;

        // aapt resource value: 5
        public static int FontFamily_fontProviderPackage = 5;

        // aapt resource value: 6
        public static int FontFamily_fontProviderQuery = 6;

        // aapt resource value: 7
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        // aapt resource value: { 0x01010532,0x01010533,0x0101053f,0x0101056f,0x01010570,0x7f030085,0x7f03008f,0x7f030090,0x7f030091,0x7f030127 }
        public static int[] FontFamilyFont = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            0x7f030085,
            0x7f03008f,
            0x7f030090,
            0x7f030091,
            0x7f030127
        };

        // aapt resource value: 0
        public static int FontFamilyFont_android_font = 0;

        // aapt resource value: 2
        public static int FontFamilyFont_android_fontStyle = 2;

        // aapt resource value: 4
        public static int FontFamilyFont_android_fontVariationSettings = 4;

        // aapt resource value: 1
        public static int FontFamilyFont_android_fontWeight = 1;

        // aapt resource value: 3
        public static int FontFamilyFont_android_ttcIndex = 3;

        // aapt resource value: 5
        public static int FontFamilyFont_font = 5;

        // aapt resource value: 6
        public static int FontFamilyFont_fontStyle = 6;

        // aapt resource value: 7
        public static int FontFamilyFont_fontVariationSettings = 7;

        // aapt resource value: 8
        public static int FontFamilyFont_fontWeight = 8;

        // aapt resource value: 9
        public static int FontFamilyFont_ttcIndex = 9;

        // aapt resource value: { 0x0101019d,0x0101019e,0x010101a1,0x010101a2,0x010101a3,0x010101a4,0x01010201,0x0101020b,0x01010510,0x01010511,0x01010512,0x01010513 }
        public static int[] GradientColor = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
        };

        // aapt resource value: 7
        public static int GradientColor_android_centerColor = 7;

        // aapt resource value: 3
        public static int GradientColor_android_centerX = 3;

        // aapt resource value: 4
        public static int GradientColor_android_centerY = 4;

        // aapt resource value: 1
        public static int GradientColor_android_endColor = 1;

        // aapt resource value: 10
        public static int GradientColor_android_endX = 10;

        // aapt resource value: 11
        public static int GradientColor_android_endY = 11;

        // aapt resource value: 5
        public static int GradientColor_android_gradientRadius = 5;

        // aapt resource value: 0
        public static int GradientColor_android_startColor = 0;

        // aapt resource value: 8
        public static int GradientColor_android_startX = 8;

        // aapt resource value: 9
        public static int GradientColor_android_startY = 9;

        // aapt resource value: 6
        public static int GradientColor_android_tileMode = 6;

        // aapt resource value: 2
        public static int GradientColor_android_type = 2;

        // aapt resource value: { 0x010101a5,0x01010514 }
        public static int[] GradientColorItem = new int[] {
            16843173,
            16844052
        };

        // aapt resource value: 0
        public static int GradientColorItem_android_color = 0;

        // aapt resource value: 1
        public static int GradientColorItem_android_offset = 1;
    }
}
