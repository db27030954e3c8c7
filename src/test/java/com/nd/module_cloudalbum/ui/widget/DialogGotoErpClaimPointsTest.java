/*
 * Shows the claim-points dialog in a bare activity and taps its positive button. The test checks
 * that the button fires cloudalbum_upload_selfie_complete_event exactly once and closes the
 * dialog. The host routes that event, bound by method name, to PointsComponent registered under
 * test.points.
 */
package com.nd.module_cloudalbum.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Context;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The claim button of the mission dialog fires the app event and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogGotoErpClaimPointsTest {

    /** A component that takes the mission event, as the points (ERP) component would. */
    public static class PointsComponent extends ComponentBase {
        /**
         * Static so the test can read the count from the instance the host makes.
         */
        static int sClaims;

        @Override
        public void onInit() {
        }

        /**
         * Found by the name string given to registerEvent, so the two must stay alike.
         */
        void onSelfieUploaded(Context context, MapScriptable param) {
            sClaims++;
        }
    }

    @Test
    public void claimPostsTheMissionEvent() {
        AppFactory.instance().registerComponent("test.points", PointsComponent.class);
        AppFactory.instance().init(RuntimeEnvironment.getApplication());
        AppFactory.instance().registerEvent(RuntimeEnvironment.getApplication(),
                "cloudalbum_upload_selfie_complete_event", "test.points", "onSelfieUploaded", false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogGotoErpClaimPoints dialog = new DialogGotoErpClaimPoints();
        dialog.show(activity.getSupportFragmentManager(), "claim");
        // Runs the show transaction now, so that getDialog returns the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();

        MaterialDialog shown = (MaterialDialog) dialog.getDialog();
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs what the click posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PointsComponent.sClaims);
        assertFalse(shown.isShowing());
    }
}
