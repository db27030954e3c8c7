// Stands in for the maker's common-resource library (com.nd.commonResource.activity.SocialBaseCompatActivity): the
// AppCompat base activity of the social modules' screens.
package com.nd.commonResource.activity;

import android.support.v7.app.AppCompatActivity;

public class SocialBaseCompatActivity extends AppCompatActivity {
}
