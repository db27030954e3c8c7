/*
 * Reads the uid extra, looks the user up in the account cache for a display name, and hands the
 * configured QR code address, with the page's values filled in, to the shared image loader, all
 * within onCreate.
 */
package com.nd.android.meui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.meui.R;
import com.nd.android.meui.component.MeComponent;
import com.nd.android.meui.util.HeadImageLoader;
import com.nd.android.mycontact.common.UserHelper;
import com.nd.commonResource.activity.SocialBaseCompatActivity;
import com.nd.smartcan.accountclient.core.User;

import utils.urlParam.UrlMacroparameterUtils;

/**
 * Shows the QR code of the user of the extra "uid" (a long) with the user's name; the image comes from the
 * configuration's qrcode_url, whose ${uid} is the user's.
 */
public class QrCodeShowActivity extends SocialBaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_activity_qrcode);
        UrlMacroparameterUtils.UrlParamValue param = new UrlMacroparameterUtils.UrlParamValue();
        // A missing extra gives 0, so the name and the QR code address are then built for uid 0.
        param.uid = getIntent().getLongExtra("uid", 0);
        // Only the cached user is read; on null the name shown is the uid's digits, e.g. uid 1001
        // shows "1001".
        User user = User.getUserInfoFromCache(param.uid);
        ((TextView) findViewById(R.id.tvName)).setText(user != null ? UserHelper.getUserDisplayName(user)
                : String.valueOf(param.uid));
        // The image goes through HeadImageLoader, so the default avatar drawable shows until the
        // QR code arrives, and a later visit with the same address is served from memory.
        HeadImageLoader.displayImage(UrlMacroparameterUtils.replaceMacro(MeComponent.getProperty("qrcode_url", ""),
                param), (ImageView) findViewById(R.id.ivQrcode));
    }
}
