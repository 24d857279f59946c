package com.evrobex.billing.sdk;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int dialog_wallet_install_has_image = 2131296264;

        private bool() {
        }
    }

    public static final class color {
        public static final int dialog_wallet_install_download_button_text_color = 2131558530;

        private color() {
        }
    }

    public static final class drawable {
        public static final int dialog_wallet_install_download_button_background = 2130837882;
        public static final int dialog_wallet_install_empty_image = 2130837883;
        public static final int dialog_wallet_install_graphic = 2130837884;
        public static final int dialog_wallet_install_icon = 2130837885;
        public static final int dialog_wallet_install_parent_background = 2130837886;
        public static final int dialog_wallet_install_shape_color_normal = 2130837887;
        public static final int dialog_wallet_install_shape_color_pressed = 2130837888;

        private drawable() {
        }
    }

    public static final class id {
        public static final int dialog_wallet_install_button_cancel = 2131231309;
        public static final int dialog_wallet_install_button_download = 2131231310;
        public static final int dialog_wallet_install_image_graphic = 2131231311;
        public static final int dialog_wallet_install_image_icon = 2131231312;
        public static final int dialog_wallet_install_text_message = 2131231313;

        private id() {
        }
    }

    public static final class layout_2 {
        public static final int install_dialog_activity = 2130903263;
        public static final int wallet_install_dialog = 2130903264;

        private layout_2() {
        }
    }

    public static final class string {
        public static final int app_wallet_install = 2131166065;
        public static final int app_wallet_install_wallet_from_ads = 2131166066;
        public static final int app_wallet_install_wallet_from_iab = 2131166067;
        public static final int app_wallet_skip = 2131166068;
        public static final int app_wallet_wallet_missing = 2131166069;

        private string() {
        }
    }
}
