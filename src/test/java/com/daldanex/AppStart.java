package com.daldanex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): starts both stand-in servers, launches the manifest's launcher activity under Robolectric
 * as a phone would on a new install, answers the location permission prompt, pages through the guide, prints each
 * screen it reaches with its visible texts, and writes target/start/last-screen.png. Run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity screen = Host.launch(launcher);
        for (int i = 0; i < 8 && screen != null; i++) {
            Host.run(300);
            print(screen);
            Host.screenshot(screen, new File("target/start/last-screen.png"));
            act(screen);
            Activity next = null;
            for (int t = 0; t < 20 && next == null; t++) {
                Host.run(500);
                next = Host.next();
            }
            screen = next;
        }
        System.out.println("Last screen drawn to target/start/last-screen.png");
    }

    /**
     * What a user does on a screen to go on: answer the app's prompt, allow the permission asked for (in the
     * system's prompt or its settings page), page through the guide.
     */
    private static void act(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  (dialog " + Host.texts(dialog.getWindow().getDecorView()) + ", pressed "
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ")");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.run(300);
        }
        Intent asked = shadowOf(Host.app()).peekNextStartedActivity();
        if (asked != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(asked.getAction())) {
            shadowOf(Host.app()).getNextStartedActivity();
            shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            System.out.println("  (app settings: allowed location, back)");
            shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
        }
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        if (ask != null) {
            shadowOf(Host.app()).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            for (int k = 0; k < granted.length; k++) {
                granted[k] = PackageManager.PERMISSION_GRANTED;
            }
            System.out.println("  (allowed " + String.join(", ", ask.requestedPermissions) + ")");
            screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        }
        if (screen instanceof TGGuideActivity) {
            ViewPager pager = screen.findViewById(R.id.vp_guide);
            for (int p = 1; p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p);
                Host.run(300);
            }
            print(screen);
            View start = screen.findViewById(R.id.btn_guide_start);
            System.out.println("  (pressed " + Host.texts(start) + ")");
            start.performClick();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + Host.texts(screen.getWindow().getDecorView()));
    }
}
