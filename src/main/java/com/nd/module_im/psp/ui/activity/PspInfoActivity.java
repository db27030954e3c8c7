/*
 * Shows a public account's name and description in one text view. The account is looked up by the
 * URI passed in the intent.
 */
package com.nd.module_im.psp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;

/** A public account's details (extra "PSP_URI"): its name and description. */
public class PspInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // A missing extra or an unknown account gives null details.
        OfficialAccountDetail detail = OfficialAccountUtil.getAccountByUri(getIntent().getStringExtra("PSP_URI"));
        if (detail != null) {
            // Name and description go on two lines.
            text.setText(detail.getPsp_name() + "\n" + detail.getDescription());
        }
        // Set even when no details were found, so the screen then shows an empty view instead of
        // closing.
        setContentView(text);
    }
}
