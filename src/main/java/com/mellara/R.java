package com.mellara;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int wdicon=0x7f020000;
    }
    public static final class id {
        public static final int new_devices=0x7f050001;
        public static final int title_new_devices=0x7f050000;
    }
    public static final class layout {
        public static final int device_list=0x7f030000;
        public static final int device_name=0x7f030001;
    }
    public static final class string {
        public static final int button_scan=0x7f040006;
        public static final int none_found=0x7f040003;
        public static final int none_paired=0x7f040002;
        public static final int scanning=0x7f040000;
        public static final int select_device=0x7f040001;
        public static final int title_other_devices=0x7f040005;
        public static final int title_paired_devices=0x7f040004;
    }
}
