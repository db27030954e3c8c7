package com.nd.hy.android.device;

public final class R
{
    public R()
    {
    }

    public static final class string
    {
        public static final int app_name = 0x7f0f025d;
        public static final int plt_elg_china_mobile = 0x7f0f13dc;
        public static final int plt_elg_china_telecom = 0x7f0f13dd;
        public static final int plt_elg_china_unicom = 0x7f0f13de;
    }
}
