/*
 * Drives SplashActivity through Robolectric. Each test moves the main looper forward by hand with
 * idle. It then checks the consent dialog, the permission request, the placeholder ad and the
 * activities started. Consent lives under IS_AGREE_PRIVACY in the qb_app_sp preferences that the
 * activity reads. Tests that skip the dialog store it before launching. Permissions are granted by
 * calling onRequestPermissionsResult directly with the last request.
 */
package com.qb.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qb.buwangplan.R;
import com.qb.llbx.sdk.QBAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * These preferences are the same store the activity reads, so the tests can seed and check
     * consent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = app.getSharedPreferences("qb_app_sp", Context.MODE_PRIVATE);

    /**
     * idleFor runs every task due within the span and moves the clock forward. idle(0) runs only
     * what is due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ActivityController<SplashActivity> launch(Intent intent) {
        // setup takes the activity through create, start and resume. idle(0) then runs posted
        // work, such as fragment commits that show the dialog.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so every requested permission
        // counts as granted. If no request was made, request is null and this throws.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    private static boolean showsAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The stub adds the ad as the last child of content, so only that child is checked.
        View last = content.getChildAt(content.getChildCount() - 1);
        // contentEquals is used because getText returns a CharSequence that may not be a String.
        return last instanceof TextView && "广告".contentEquals(((TextView) last).getText());
    }

    /** Whether MainActivity is among the activities started so far, the permission screen aside. */
    private static boolean openedMain(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so after this call those starts
        // are used up. Intents with no component are skipped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertOpenedMain(Activity activity) {
        assertTrue(openedMain(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeRequestsPermissionsThenShowsAdThenOpensMain() {
        SplashActivity activity = launch(new Intent()).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog window is as wide as the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, dialog.getWindow().getAttributes().width);
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every
        // "buwangplan", even one at the end. Two means the app name filled both slots.
        assertEquals(2, content.toString().split("buwangplan", -1).length - 1);
        ForegroundColorSpan[] tints = content.getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(2, tints.length);
        // An opaque red, with FF red, 31 green and 31 blue.
        assertEquals(0xFFFF3131, tints[0].getForegroundColor());

        dialog.findViewById(R.id.tv_agree).performClick();
        assertTrue(sp.getBoolean("IS_AGREE_PRIVACY", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 18 with five permissions; the SDK's own splash asks for three.
        assertEquals(18, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);

        grantPermissions(activity);
        assertTrue(showsAd(activity));
        // Still open after 4 seconds and done after 5, so without the duration extra the ad lasts
        // five seconds.
        idle(4);
        assertFalse(activity.isFinishing());
        idle(1);
        assertFalse(showsAd(activity));
        assertOpenedMain(activity);
    }

    @Test
    public void adErrorOpensMain() {
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
        SplashActivity activity = launch(new Intent()).get();
        // Registering the stub singleton with a null context clears its registered flag.
        // createSplashAd then reports onError, and the test checks that main still opens.
        QBAdManager.getInstance().context(null).register();
        grantPermissions(activity);
        assertOpenedMain(activity);
    }

    @Test
    public void disagreeFinishesAndAsksAgainNextLaunch() {
        SplashActivity activity = launch(new Intent()).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(activity.isFinishing());
        // contains is false because disagree writes nothing at all.
        assertFalse(sp.contains("IS_AGREE_PRIVACY"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second launch with the same preferences shows the dialog again.
        launch(new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogShownAgainAfterRecreateStillWorks() {
        ActivityController<SplashActivity> controller = launch(new Intent());
        // After recreate, exactly one fragment means the restored PrivacyDialog came back and no
        // second one was added.
        controller.recreate();
        idle(0);
        SplashActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The dialog is taken from the restored fragment, so the click must reach the new
        // activity; the request code is checked on that activity.
        Dialog dialog = ((PrivacyDialog) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertTrue(sp.getBoolean("IS_AGREE_PRIVACY", false));
        assertEquals(18, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storedConsentGoesStraightToPermissions() {
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
        SplashActivity activity = launch(new Intent()).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(18, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void optionsDurationAndNoMainPage() {
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
        Intent intent = new Intent()
                .putExtra(SplashActivity.EXTRA_SPLASH_DURATION, 2)
                .putExtra(SplashActivity.EXTRA_TO_MAIN_PAGE, false);
        SplashActivity activity = launch(intent).get();
        // During the splash, back and home are both consumed and do not finish it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.isFinishing());

        grantPermissions(activity);
        // With the duration extra set to 2, the splash finishes after 2 seconds. With
        // EXTRA_TO_MAIN_PAGE false, it starts no MainActivity.
        idle(2);
        assertTrue(activity.isFinishing());
        assertFalse(openedMain(activity));
    }

    @Test
    public void restartOpensMainOnlyAfterAdShowed() {
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
        ActivityController<SplashActivity> controller = launch(new Intent());
        // Stopping and restarting before the ad has shown, with permissions not yet granted, keeps
        // the splash open.
        controller.pause().stop().restart().start().resume();
        assertFalse(controller.get().isFinishing());

        grantPermissions(controller.get());
        // Once the ad has shown, a restart opens main at once without waiting for the ad to end.
        controller.pause().stop().restart();
        assertOpenedMain(controller.get());
    }

    @Test
    public void missingTargetShowsToastAndFinishes() throws Exception {
        // The mutable package info lets the test point the HZQB_TOACTIVITY meta-data at a class
        // that does not exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("HZQB_TOACTIVITY", "com.qb.ad.NoSuchActivity");
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
        SplashActivity activity = launch(new Intent()).get();
        grantPermissions(activity);
        // Five seconds covers the whole default ad, after which the target is looked up.
        idle(5);
        assertEquals("找不到目标页面", ShadowToast.getTextOfLatestToast());
        assertFalse(openedMain(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titlesOpenTheirDocuments() {
        SplashActivity activity = launch(new Intent()).get();
        TextView tvContent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned content = (Spanned) tvContent.getText();
        String[] titles = {"用户协议", "隐私政策"};
        String[] documents = {Constant.AGREEMENT, Constant.PRIVACY};
        for (int i = 0; i < 2; i++) {
            // Index i is expected to cover titles[i], which the next assertion checks.
            ClickableSpan span = content.getSpans(0, content.length(), ClickableSpan.class)[i];
            assertEquals("《" + titles[i] + "》", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
            span.onClick(tvContent);
            // Here the title starts ProtocolActivity through an intent, not a fragment page.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The activity is built from the captured intent, so the document flag carries over.
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
            assertEquals(titles[i], protocol.getTitle().toString());
            WebView webView = (WebView) ((ViewGroup) protocol.findViewById(android.R.id.content)).getChildAt(0);
            String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            // The app name in these resources is buwangplan.
            assertEquals(documents[i].replace("##", "buwangplan"), html);
        }
    }
}
