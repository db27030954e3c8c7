package com.nd.hy.android.crypt;

public final class R
{
    public R()
    {
    }

    public static final class string
    {
        public static final int app_name = 0x7f0f025d;
    }
}
