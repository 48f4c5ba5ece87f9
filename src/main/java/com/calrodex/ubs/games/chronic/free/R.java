package com.calrodex.ubs.games.chronic.free;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int chronic_icon=0x7f020000;
    }
    public static final class id {
        public static final int ad=0x7f050002;
        public static final int game_gl_surfaceview=0x7f050001;
        public static final int helloworld_gl_surfaceview=0x7f050000;
    }
    public static final class layout {
        public static final int helloworld_demo=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
