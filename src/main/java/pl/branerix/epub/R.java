package pl.branerix.epub;

/** Application-specific resources. */
public final class R {
    public static final class string {
        public static final int about_blank                 = 0x7F070004;
        public static final int app_name                    = 0x7F070000;
        public static final int css_font_family             = 0x7F07000D;
        public static final int css_injection               = 0x7F07000E;
        public static final int css_theme                   = 0x7F07000C;
        public static final int dir_prefix                  = 0x7F070003;
        public static final int file_meta_inf               = 0x7F070002;
        public static final int file_mimetype               = 0x7F070001;
        public static final int html_head                   = 0x7F070008;
        public static final int html_initial                = 0x7F070009;
        public static final int html_mime                   = 0x7F070007;
        public static final int html_search_mark            = 0x7F07000A;
        public static final int html_search_mark_end        = 0x7F07000B;
        public static final int jquery                      = 0x7F070005;
        public static final int js_interface                = 0x7F070006;
    }
}
