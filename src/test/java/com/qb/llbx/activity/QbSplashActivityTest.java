/*
 * Tests QbSplashActivity through Robolectric, using the same stored consent flag as the app. It
 * checks the consent dialog and the two document pages, which are fragments over the content. It
 * also checks how back presses move between page, dialog and splash, and the hand-off to
 * MainActivity once the ad ends or the splash restarts after the ad showed.
 */
package com.qb.llbx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qb.ad.MainActivity;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QbSplashActivityTest {

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ActivityController<QbSplashActivity> launch() {
        ActivityController<QbSplashActivity> controller = Robolectric.buildActivity(QbSplashActivity.class).setup();
        idle(0);
        return controller;
    }

    private static void storeConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("qb_app_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
    }

    private static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 18 with three permissions, fewer than the five the app's own splash asks
        // for.
        assertEquals(18, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // Zeros mean PERMISSION_GRANTED for all three.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
    }

    private static void assertOpenedMain(Activity activity) {
        // Only the next started intent is read, so MainActivity must be the first start queued. If
        // nothing started, next is null and this throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void clickTitle(Dialog dialog, int index) {
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Spanned content = (Spanned) tvContent.getText();
        content.getSpans(0, content.length(), ClickableSpan.class)[index].onClick(tvContent);
        // Running the looper lets the fragment transaction commit before the page is looked up.
        idle(0);
    }

    private static TextView shownPage(Activity activity, String tag) {
        Fragment page = activity.getFragmentManager().findFragmentByTag(tag);
        // isVisible needs the fragment added, not hidden and with its view attached, so null here
        // means the page is hidden. A tag never added makes page null and this throws.
        return page.isVisible() ? (TextView) ((ViewGroup) page.getView()).getChildAt(0) : null;
    }

    @Test
    public void launchShowsPrivacyDialogWithTintedTitles() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        ForegroundColorSpan[] tints = content.getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(2, tints.length);
        for (ForegroundColorSpan tint : tints) {
            assertEquals(0xFFFF3131, tint.getForegroundColor());
        }
        assertEquals(2, content.getSpans(0, content.length(), ClickableSpan.class).length);
    }

    @Test
    public void agreeRequestsPermissionsThenShowsAdThenOpensMain() {
        QbSplashActivity activity = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // Agree dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grantPermissions(activity);
        idle(4);
        assertFalse(activity.isFinishing());
        idle(1);
        assertOpenedMain(activity);
    }

    @Test
    public void restartAfterAdShowedOpensMain() {
        storeConsent();
        ActivityController<QbSplashActivity> controller = launch();
        grantPermissions(controller.get());
        // The ad has shown, so a restart opens main at once.
        controller.pause().stop().restart();
        assertOpenedMain(controller.get());
    }

    @Test
    public void disagreeFinishes() {
        QbSplashActivity activity = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void titlesShowTheirPageAndBackReturnsToDialog() {
        QbSplashActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickTitle(dialog, 0);
        assertEquals(activity.getString(R.string.qb_agreement), shownPage(activity, "agreement").getText().toString());
        // Showing a page hides the dialog.
        assertFalse(dialog.isShowing());

        // Back while a page shows hides the page and brings the dialog back, without finishing.
        activity.onBackPressed();
        idle(0);
        assertNull(shownPage(activity, "agreement"));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The privacy document uses its own tag, so it is a separate fragment.
        clickTitle(dialog, 1);
        assertEquals(activity.getString(R.string.qb_privacy), shownPage(activity, "privacy").getText().toString());
        activity.onBackPressed();
        idle(0);
        // Reopening the agreement reshows the hidden fragment from the first click and hides the
        // dialog again.
        clickTitle(dialog, 0);
        assertEquals(activity.getString(R.string.qb_agreement), shownPage(activity, "agreement").getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backWithNoPageClosesSplash() {
        QbSplashActivity activity = launch().get();
        // No page was ever added, so back falls through and finishes the splash.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedConsentGoesStraightToPermissions() {
        storeConsent();
        QbSplashActivity activity = launch().get();
        // Stored consent means no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        grantPermissions(activity);
    }
}
