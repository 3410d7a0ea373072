package cc.sylerel.proxysdk;

public final class R {
    public static final class drawable {
        public static final int sylerel_pay_icon_close=0x7f020003;
        public static final int sylerel_pay_logo=0x7f020004;
        public static final int sylerel_pay_question=0x7f020005;
        public static final int raltato_ball_bg=0x7f020006;
        public static final int raltato_ball_bg_touch=0x7f020007;
        public static final int raltato_bbs=0x7f020008;
        public static final int raltato_icon=0x7f020009;
        public static final int raltato_my=0x7f02000a;
        public static final int raltato_popwindow_bg=0x7f02000b;
        public static final int raltato_popwindow_bg_right=0x7f02000c;
        public static final int raltato_service=0x7f02000d;
        public static final int raltato_sidebar_bg=0x7f02000e;
        public static final int raltato_sidebar_nomal=0x7f02000f;
        public static final int raltato_sidepop_bg=0x7f020010;
    }
    public static final class id {
        public static final int sylerel_pay_iv_question=0x7f060019;
        public static final int sylerel_pay_webview=0x7f06001a;
        public static final int sylerel_simple_password=0x7f060013;
        public static final int sylerel_simple_user=0x7f060012;
        public static final int raltato_notificationImage=0x7f060014;
        public static final int raltato_notificationPercent=0x7f060016;
        public static final int raltato_notificationProgress=0x7f060017;
        public static final int raltato_notificationTitle=0x7f060015;
        public static final int iv_logo=0x7f060018;
    }
    public static final class layout {
        public static final int sylerel_login_dialog=0x7f030003;
        public static final int sylerel_notification_item=0x7f030004;
        public static final int sylerel_pay_website=0x7f030005;
    }
}
