package com.selmedor.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_icon = 2130968605;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_provider_paths = 2131492864;
    }
}
