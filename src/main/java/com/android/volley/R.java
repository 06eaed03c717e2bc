package com.android.volley;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int auth_failed;
        public static final int generic_error;
        public static final int generic_server_down;
        public static final int generic_server_timeout;
        public static final int no_internet;
        public static final int no_network_connection;
        public static final int parsing_failed;

        private string() {
        }

        static {
            auth_failed = 2131886305;
            generic_error = 2131886706;
            generic_server_down = 2131886707;
            generic_server_timeout = 2131886708;
            no_internet = 2131887138;
            no_network_connection = 2131887139;
            parsing_failed = 2131887360;
        }
    }

    public static final class color {
        public static final int photo_crop_dim_color;
        public static final int photo_crop_highlight_color;
        public static final int solid_black = 2131100513;

        private color() {
        }

        static {
            photo_crop_dim_color = 2131100435;
            photo_crop_highlight_color = 2131100436;
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width;
        public static final int photo_crop_width;
        public static final int photo_preview_size = 2131165936;

        private dimen() {
        }

        static {
            photo_crop_stroke_width = 2131165934;
            photo_crop_width = 2131165935;
        }
    }
}
