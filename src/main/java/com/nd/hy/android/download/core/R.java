package com.nd.hy.android.download.core;

public final class R
{
    public R()
    {
    }

    public static final class string
    {
        public static final int app_name = 0x7f0f025d;
        public static final int dl_exception_file_incomplete = 0x7f0f0427;
        public static final int dl_exception_file_size_error = 0x7f0f0428;
        public static final int dl_exception_network_error = 0x7f0f0429;
        public static final int dl_exception_network_state_error = 0x7f0f042a;
        public static final int dl_exception_repository_error = 0x7f0f042b;
        public static final int dl_exception_resource_cannot_reach = 0x7f0f042c;
        public static final int dl_exception_server_error = 0x7f0f042d;
        public static final int dl_exception_storage_not_enough = 0x7f0f042e;
        public static final int dl_exception_unknown_error = 0x7f0f042f;
    }
}
