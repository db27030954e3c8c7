// Stand-in for the maker's common resource library's CommonBaseCompatActivity (com.nd.sdp.android.common.res): the
// AppCompat base Activity of the modules' screens.
package com.nd.sdp.android.common.res;

import android.support.v7.app.AppCompatActivity;

public class CommonBaseCompatActivity extends AppCompatActivity {
}
