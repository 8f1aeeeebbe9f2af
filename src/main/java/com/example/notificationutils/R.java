package com.example.notificationutils;

public final class R {
    private R() {
    }
    
    public static final class color {
        private color() {
        }
        
        public static final int bg_color = 2130837504;
        public static final int bg_color2 = 2130837505;
        public static final int txt_color = 2130837525;
    }
    
    public static final class dimen {
        private dimen() {
        }
        
        public static final int notification_horizontal_margin = 2130903053;
        public static final int notification_vertical_margin = 2130903065;
        public static final int text_size_med = 2130903066;
        public static final int text_size_small = 2130903067;
    }
    
    public static final class drawable {
        private drawable() {
        }
        
        public static final int icon = 2130968597;
    }
    
    public static final class id {
        private id() {
        }
        
        public static final int img_icon = 2131034180;
        public static final int llyNotification = 2131034190;
        public static final int notification_desc = 2131034194;
        public static final int notification_title = 2131034197;
        public static final int imvIcon = 2131034181;
        public static final int iv_full_imageView = 2131034184;
        public static final int iv_promo_image = 2131034185;
        public static final int tv_description = 2131034216;
        public static final int tv_full_description = 2131034217;
        public static final int tv_title = 2131034218;
        public static final int btn_close_app = 2131034162;
        public static final int btn_launch_app = 2131034163;
    }
    
    public static final class layout {
        private layout() {
        }
        
        public static final int layout_main = 2131165187;
        public static final int notification = 2131165188;
    }
    
    public static final class mipmap {
        private mipmap() {
        }
        
        public static final int bg = 2131230722;
        public static final int close = 2131230723;
        public static final int icon = 2131230724;
        public static final int open = 2131230725;
        public static final int place_holder = 2131230726;
        public static final int spc_logo = 2131230727;
    }
    
    public static final class string {
        private string() {
        }
        
        public static final int app_name = 2131296270;
    }
}
