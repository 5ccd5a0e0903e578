package com.mpaas.convert.project.main.fat.aar;

public final class R {
    private R() {
    }

    public static final class drawable {

        public static final int big_progress_bar = 2131165279;

        public static final int h5_title_bar_progress_bg = 2131165326;

        public static final int h5_title_bar_progress_bg_gold = 2131165327;

        public static final int ic_back_normal = 2131165329;

        public static final int ic_back_pressed = 2131165330;

        public static final int ic_flash_off = 2131165334;

        public static final int ic_flash_on = 2131165335;

        public static final int ic_refresh = 2131165347;

        public static final int ic_seek_dot = 2131165348;

        public static final int ic_stream_video_shadow = 2131165349;

        public static final int ic_video_pause = 2131165350;

        public static final int ic_video_play = 2131165351;

        public static final int ic_video_top_shadow = 2131165352;

        public static final int scan_ray = 2131165392;

        private drawable() {
        }
    }
}
