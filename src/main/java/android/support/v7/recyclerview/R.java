package android.support.v7.recyclerview;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] RecyclerView;

        static {
            int[] iArr = new int[6];
            iArr[0] = 2130968731;
            iArr[1] = 2130968732;
            iArr[2] = 2130968733;
            iArr[3] = 2130968734;
            iArr[4] = 2130968735;
            iArr[5] = 2130968736;
            FontFamily = iArr;
            iArr = new int[3];
            iArr[0] = 2130968729;
            iArr[1] = 2130968737;
            iArr[2] = 2130968738;
            FontFamilyFont = iArr;
            iArr = new int[11];
            iArr[0] = 16842948;
            iArr[1] = 16842993;
            iArr[2] = 2130968724;
            iArr[3] = 2130968725;
            iArr[4] = 2130968726;
            iArr[5] = 2130968727;
            iArr[6] = 2130968728;
            iArr[7] = 2130968766;
            iArr[8] = 2130968867;
            iArr[9] = 2130968882;
            iArr[10] = 2130968888;
            RecyclerView = iArr;
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165263;
        public static final int compat_button_inset_vertical_material = 2131165264;
        public static final int compat_button_padding_horizontal_material = 2131165265;
        public static final int compat_button_padding_vertical_material = 2131165266;
        public static final int compat_control_corner_material = 2131165267;
        public static final int fastscroll_default_thickness = 2131165311;
        public static final int fastscroll_margin = 2131165312;
        public static final int fastscroll_minimum_range = 2131165313;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165322;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165323;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165324;
        public static final int notification_action_icon_size = 2131165372;
        public static final int notification_action_text_size = 2131165373;
        public static final int notification_big_circle_margin = 2131165374;
        public static final int notification_content_margin_start = 2131165375;
        public static final int notification_large_icon_height = 2131165376;
        public static final int notification_large_icon_width = 2131165377;
        public static final int notification_main_column_padding_top = 2131165378;
        public static final int notification_media_narrow_margin = 2131165379;
        public static final int notification_right_icon_size = 2131165380;
        public static final int notification_right_side_padding_top = 2131165381;
        public static final int notification_small_icon_background_padding = 2131165382;
        public static final int notification_small_icon_size_as_large = 2131165383;
        public static final int notification_subtext_size = 2131165384;
        public static final int notification_top_pad = 2131165385;
        public static final int notification_top_pad_large_text = 2131165386;
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296293;
        public static final int blocking = 2131296296;
        public static final int chronometer = 2131296309;
        public static final int forever = 2131296348;
        public static final int icon = 2131296355;
        public static final int icon_group = 2131296356;
        public static final int info = 2131296361;
        public static final int italic = 2131296362;
        public static final int item_touch_helper_previous_elevation = 2131296363;
        public static final int line1 = 2131296366;
        public static final int line3 = 2131296367;
        public static final int normal = 2131296420;
        public static final int notification_background = 2131296422;
        public static final int notification_main_column = 2131296424;
        public static final int notification_main_column_container = 2131296425;
        public static final int right_icon = 2131296442;
        public static final int right_side = 2131296443;
        public static final int text = 2131296498;
        public static final int text2 = 2131296499;
        public static final int time = 2131296505;
        public static final int title = 2131296507;
    }
}
