package com.talralin;

public final class R {
    private R() {}


    public static final class layout {
        private layout() {}
        public static final int loading_alert = 2131361890;
        public static final int mintegral_jscommon_authoritylayout = 2131361902;
    }

    public static final class id {
        private id() {}
        public static final int linescroll = 2131231028;
        public static final int mintegral_jscommon_checkBox = 2131231054;
        public static final int mintegral_jscommon_okbutton = 2131231055;
        public static final int mintegral_jscommon_webcontent = 2131231056;
        public static final int progressBar1 = 2131231092;
        public static final int textView = 2131231204;
    }

    public static final class drawable {
        private drawable() {}
        public static final int mintegral_cm_backward = 2131165830;
        public static final int mintegral_cm_backward_disabled = 2131165831;
        public static final int mintegral_cm_backward_nor = 2131165832;
        public static final int mintegral_cm_backward_selected = 2131165833;
        public static final int mintegral_cm_end_animation = 2131165834;
        public static final int mintegral_cm_exits = 2131165835;
        public static final int mintegral_cm_exits_nor = 2131165836;
        public static final int mintegral_cm_exits_selected = 2131165837;
        public static final int mintegral_cm_forward = 2131165838;
        public static final int mintegral_cm_forward_disabled = 2131165839;
        public static final int mintegral_cm_forward_nor = 2131165840;
        public static final int mintegral_cm_forward_selected = 2131165841;
        public static final int mintegral_cm_head = 2131165842;
        public static final int mintegral_cm_highlight = 2131165843;
        public static final int mintegral_cm_progress = 2131165844;
        public static final int mintegral_cm_refresh = 2131165845;
        public static final int mintegral_cm_refresh_nor = 2131165846;
        public static final int mintegral_cm_refresh_selected = 2131165847;
        public static final int mintegral_cm_tail = 2131165848;
    }
}
