package com.velnenor.slideshow;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_color=0x7f080000;
    }
    public static final class drawable {
        public static final int bottom_bar_selector=0x7f020000;
        public static final int btn_delete_disabled=0x7f020001;
        public static final int btn_delete_focused=0x7f020002;
        public static final int btn_delete_normal=0x7f020003;
        public static final int btn_delete_pressed=0x7f020004;
        public static final int button_delete=0x7f020005;
        public static final int highlight_cover=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int image_error=0x7f020008;
        public static final int speed_dialog_icon=0x7f020009;
    }
    public static final class id {
        public static final int btn_add=0x7f0a0005;
        public static final int btn_delete=0x7f0a0003;
        public static final int frag_slide_show_setting=0x7f0a0000;
        public static final int menu_remove_all=0x7f0a0008;
        public static final int sekBar_speed=0x7f0a0007;
        public static final int selected_picture_name=0x7f0a0002;
        public static final int selected_picture_thumb=0x7f0a0001;
        public static final int selected_pictures=0x7f0a0004;
        public static final int txt_speed=0x7f0a0006;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class xml {
        public static final int slide_show_fragment=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
    public static final class string {
        public static final int add_picture_txt=0x7f060009;
        public static final int btn_ok_txt=0x7f060011;
        public static final int large_description=0x7f06000e;
        public static final int large_title=0x7f06000d;
        public static final int layout_description=0x7f060005;
        public static final int layout_preference_key=0x7f060014;
        public static final int layout_title=0x7f060004;
        public static final int medium_title=0x7f06000f;
        public static final int menu_remove_all_txt=0x7f06000c;
        public static final int picture_description=0x7f060003;
        public static final int picture_preference_key=0x7f060013;
        public static final int picture_title=0x7f060002;
        public static final int select_picture_title=0x7f06000a;
        public static final int select_pictures_title=0x7f06000b;
        public static final int settings_title=0x7f060008;
        public static final int small_title=0x7f060010;
        public static final int speed_description=0x7f060007;
        public static final int speed_preference_key=0x7f060015;
        public static final int speed_title=0x7f060006;
        public static final int speed_progress_txt=0x7f060012;
        public static final int wallpaper_description=0x7f060001;
        public static final int wallpaper_name=0x7f060000;
    }
    public static final class array {
        public static final int layout_entries=0x7f050000;
        public static final int layout_values=0x7f050001;
    }
    public static final class dimen {
        public static final int seekbar_layout_margin=0x7f070001;
        public static final int select_pic_list_margin=0x7f070000;
        public static final int selectd_pic_item_padding=0x7f070004;
        public static final int selectd_pic_thumb_size=0x7f070003;
        public static final int txt_selectd_pic_name_margin=0x7f070005;
        public static final int txt_speed_layout_margin=0x7f070002;
    }
    public static final class layout {
        public static final int layout_setting=0x7f030000;
        public static final int selected_pictures_item=0x7f030001;
        public static final int selected_pictures_layout=0x7f030002;
        public static final int slide_show_settings_layout=0x7f030003;
        public static final int speed_setting_layout=0x7f030004;
    }
}
