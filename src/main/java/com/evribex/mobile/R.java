package com.evribex.mobile;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int bottom_navigation_item_tint = 0x7f050022;
        public static int brand_blue = 0x7f050023;
        public static int brand_green = 0x7f050024;
        public static int card_stroke = 0x7f05002f;
        public static int screen_bg = 0x7f0502fe;
        public static int text_primary = 0x7f050309;
        public static int text_secondary = 0x7f05030a;
        public static int white = 0x7f05030d;
    }

    public static final class drawable {
        private drawable() {}

        public static int home_hero_background = 0x7f070086;
        public static int home_logo = 0x7f070087;
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
    }

    public static final class id {
        private id() {}

        public static int accountControls = 0x7f080030;
        public static int bottomNavigation = 0x7f080058;
        public static int buttonAccount = 0x7f08005a;
        public static int buttonCabinet = 0x7f08005b;
        public static int buttonCall = 0x7f08005c;
        public static int buttonContacts = 0x7f08005d;
        public static int buttonLogin = 0x7f08005e;
        public static int buttonMax = 0x7f08005f;
        public static int buttonRegister = 0x7f080061;
        public static int buttonRequest = 0x7f080062;
        public static int buttonResetSession = 0x7f080063;
        public static int buttonServices = 0x7f080064;
        public static int fragmentContainer = 0x7f0800ba;
        public static int loadingIndicator = 0x7f0800e2;
        public static int nav_account = 0x7f08011e;
        public static int nav_contacts = 0x7f08011f;
        public static int nav_home = 0x7f080120;
        public static int nav_notifications = 0x7f080121;
        public static int nav_services = 0x7f080122;
        public static int notificationsListContainer = 0x7f080131;
        public static int textNotificationBody = 0x7f0801a8;
        public static int textNotificationMeta = 0x7f0801a9;
        public static int textNotificationTitle = 0x7f0801aa;
        public static int textNotificationsEmpty = 0x7f0801ab;
        public static int textServicePrice1 = 0x7f0801ac;
        public static int textServicePrice2 = 0x7f0801ad;
        public static int textServicePrice3 = 0x7f0801ae;
        public static int textServicePrice4 = 0x7f0801af;
        public static int textServicePrice5 = 0x7f0801b0;
        public static int webView = 0x7f0801dd;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int fragment_account = 0x7f0b002d;
        public static int fragment_contacts = 0x7f0b002e;
        public static int fragment_home = 0x7f0b002f;
        public static int fragment_notifications = 0x7f0b0030;
        public static int fragment_services = 0x7f0b0031;
        public static int fragment_web_section = 0x7f0b0032;
        public static int item_notification_history = 0x7f0b0035;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_navigation_menu = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}

        public static int account_cabinet = 0x7f10001b;
        public static int account_cabinet_not_found = 0x7f10001c;
        public static int account_login = 0x7f10001d;
        public static int account_login_success = 0x7f10001e;
        public static int account_logout = 0x7f10001f;
        public static int account_register = 0x7f100020;
        public static int account_session_cleared = 0x7f100021;
        public static int account_subtitle = 0x7f100022;
        public static int account_title = 0x7f100023;
        public static int app_name = 0x7f100025;
        public static int call_us = 0x7f100034;
        public static int contact_address_title = 0x7f100039;
        public static int contact_address_value = 0x7f10003a;
        public static int contact_email_subtitle = 0x7f10003b;
        public static int contact_email_title = 0x7f10003c;
        public static int contact_email_value = 0x7f10003d;
        public static int contact_phone_subtitle = 0x7f10003e;
        public static int contact_phone_title = 0x7f10003f;
        public static int contact_phone_value_1 = 0x7f100040;
        public static int contact_phone_value_2 = 0x7f100041;
        public static int contacts_title = 0x7f100042;
        public static int dialer_not_available = 0x7f100045;
        public static int download_description = 0x7f100043;
        public static int download_started = 0x7f100044;
        public static int home_logo_desc = 0x7f10004b;
        public static int home_sections_title = 0x7f10004c;
        public static int home_subtitle = 0x7f10004d;
        public static int home_title = 0x7f10004e;
        public static int leave_request = 0x7f100051;
        public static int max_not_available = 0x7f100078;
        public static int nav_account = 0x7f1000b7;
        public static int nav_contacts = 0x7f1000b8;
        public static int nav_home = 0x7f1000b9;
        public static int nav_notifications = 0x7f1000ba;
        public static int nav_services = 0x7f1000bb;
        public static int notification_action_call = 0x7f1000bc;
        public static int notification_channel_description = 0x7f1000bd;
        public static int notification_channel_name = 0x7f1000be;
        public static int notification_custom_default_title = 0x7f1000bf;
        public static int notification_source_admin = 0x7f1000c0;
        public static int notification_source_default = 0x7f1000c1;
        public static int notification_source_warranty = 0x7f1000c2;
        public static int notification_warranty_expiry_text = 0x7f1000c3;
        public static int notification_warranty_half_year_text = 0x7f1000c4;
        public static int notification_warranty_title = 0x7f1000c5;
        public static int notifications_empty = 0x7f1000c6;
        public static int notifications_item_meta = 0x7f1000c7;
        public static int notifications_subtitle = 0x7f1000c8;
        public static int notifications_time_unknown = 0x7f1000c9;
        public static int notifications_title = 0x7f1000ca;
        public static int open_account = 0x7f1000cb;
        public static int open_contacts = 0x7f1000cc;
        public static int open_max = 0x7f1000cd;
        public static int open_services = 0x7f1000ce;
        public static int phone_display = 0x7f1000d4;
        public static int service_1_price = 0x7f1000d9;
        public static int service_1_title = 0x7f1000da;
        public static int service_2_price = 0x7f1000db;
        public static int service_2_title = 0x7f1000dc;
        public static int service_3_price = 0x7f1000dd;
        public static int service_3_title = 0x7f1000de;
        public static int service_4_price = 0x7f1000df;
        public static int service_4_title = 0x7f1000e0;
        public static int service_5_price = 0x7f1000e1;
        public static int service_5_title = 0x7f1000e2;
        public static int service_6_title = 0x7f1000e3;
        public static int service_7_title = 0x7f1000e4;
        public static int service_8_title = 0x7f1000e5;
        public static int service_9_title = 0x7f1000e6;
        public static int services_subtitle = 0x7f1000e7;
        public static int services_title = 0x7f1000e8;
    }

    public static final class style {
        private style() {}

        public static int Theme_EvribexMobile = 0x7f110221;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130002;
    }
}
