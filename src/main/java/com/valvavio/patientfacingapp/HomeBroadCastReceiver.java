/*
 * Handles a broadcast with an "Activity" extra. For "HomeTab" it runs a chained on-screen tour
 * over MainActivity's tabs and toolbar items using MaterialIntroView. Each step's click listener
 * calls `showGuide` with the next number, so steps run from 1 to 6 in order. Step 3 depends on
 * `MainActivity.isTabLibrary`, step 6 on `HomeTabActivity.isShortCut`, and step 5 chooses login or
 * profile text by `AppConfigClass.loginToken`. The receiving context must be the MainActivity
 * itself, because it is cast to attach the overlays. An exception in a step is swallowed and ends
 * the tour.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

public class HomeBroadCastReceiver extends BroadcastReceiver {

    private SharedPreferences appPreference;
    MainActivity ma;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Activity", intent.getStringExtra("Activity"));
            ma = new MainActivity();
            String Activity = intent.getStringExtra("Activity");


            // The extra must be present, because the comparison is called on it. Values are
            // matched ignoring case, and only "HomeTab" does anything; the other branches are
            // empty.
            if (Activity.equalsIgnoreCase("HomeTab")) {
                appPreference = context.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
                showGuide(1, context);
            } else if (Activity.equalsIgnoreCase("HomeTabActivity")) {

            } else if (Activity.equalsIgnoreCase("Support")) {


            } else {

            }
    }

    /**
     * Shows tour step guideNo. The next step starts when the user clicks this step's overlay, not
     * by a loop, so each call returns right after showing its overlay.
     */
    private void showGuide(int guideNo, final Context context) {

        // One try wraps every step, so a failure, such as a missing tab or a failed cast, stops
        // the tour silently.
        try {
            switch (guideNo) {
                case 1:
                    // The first step casts the context to MainActivity and highlights the first
                    // tab of the static MainActivity.tabLayout.
                    new MaterialIntroView.Builder((MainActivity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText(context.getResources().getString(R.string.home_guide_content))
                            .setShape(ShapeType.CIRCLE)
                            .setTarget(MainActivity.tabLayout.getTabAt(0).view)
                            .setUsageId("intro_home")
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {
                                    // Clicking the overlay moves on to the assistant step.
                                    showGuide(2, context);
                                }
                            })
                            .show();
                    break;
                case 2:
                    // Highlights the second tab. Each step passes a distinct usage id to the
                    // library.
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText(context.getResources().getString(R.string.assistant_guide_content))
                            .setShape(ShapeType.CIRCLE)
                            .setTarget(MainActivity.tabLayout.getTabAt(1).view)
                            .setUsageId("intro_assistant")
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {
                                    showGuide(3, context);
                                }
                            })
                            .show();
                    break;
                case 3:

                    // The library tab is highlighted only when MainActivity reports it exists.
                    // Otherwise the tour moves straight on to the share step.
                    if (MainActivity.isTabLibrary) {
                        new MaterialIntroView.Builder((Activity) context)
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .dismissOnTouch(true)
                                .setFocusGravity(FocusGravity.CENTER)
                                .setFocusType(Focus.NORMAL)
                                .setDelayMillis(50)
                                .enableFadeAnimation(true)
                                .setInfoText(context.getResources().getString(R.string.library_guide_content))
                                .setShape(ShapeType.CIRCLE)
                                .setTarget(MainActivity.tabLayout.getTabAt(2).view)
                                .setUsageId("intro_library")
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {
                                        showGuide(4, context);
                                    }
                                })
                                .show();
                    } else {
                        // Calls the next step at once instead of waiting for a click, so the tour
                        // continues with step 4.
                        showGuide(4, context);
                    }

                    break;
                case 4:
                    // Finds the share menu item through the window's decor view, because it lives
                    // in the toolbar rather than in a fragment layout.
                    View share = ((Activity) context).getWindow().getDecorView().findViewById(R.id.menuHomeShare);
                    // Toolbar steps use Focus.MINIMUM, while the tab steps use Focus.NORMAL.
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)
                            .setFocusType(Focus.MINIMUM)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText(context.getResources().getString(R.string.share_guide_content))
                            .setShape(ShapeType.CIRCLE)
                            .setTarget(share)
                            .setUsageId("intro_share")
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {
                                    showGuide(5, context);
                                }
                            })
                            .show();
                    break;
                case 5:
                    // The profile menu item is the target for both the login and the profile
                    // wording.
                    View profile = ((Activity) context).getWindow().getDecorView().findViewById(R.id.menuHomeProfile);
                    // A null or empty login token shows the login prompt in a circle. Any other
                    // token shows the profile text in a rectangle, and both lead to step 6.
                    if (AppConfigClass.loginToken == null || AppConfigClass.loginToken.equalsIgnoreCase("")) {
                        new MaterialIntroView.Builder((Activity) context)
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .dismissOnTouch(true)
                                .setFocusGravity(FocusGravity.CENTER)
                                .setFocusType(Focus.MINIMUM)
                                .setDelayMillis(50)
                                .enableFadeAnimation(true)
                                .setInfoText(context.getResources().getString(R.string.login_guide_content))
                                .setShape(ShapeType.CIRCLE)
                                .setTarget(profile)
                                .setUsageId("intro_login")
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {

                                        showGuide(6, context);
                                    }
                                })
                                .show();
                    } else {
                        new MaterialIntroView.Builder((Activity) context)
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .dismissOnTouch(true)
                                .setFocusGravity(FocusGravity.CENTER)
                                .setFocusType(Focus.MINIMUM)
                                .setDelayMillis(50)
                                .enableFadeAnimation(true)
                                .setInfoText(context.getResources().getString(R.string.profile_guide_content))
                                .setShape(ShapeType.RECTANGLE)
                                .setTarget(profile)
                                .setUsageId("intro_profile")
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {
                                        // Both step 5 variants continue to the shortcut step.
                                        showGuide(6, context);
                                    }
                                })
                                .show();
                    }
                    break;
                case 6:
                    // The last step appears only when HomeTabActivity has shortcuts. Its listener
                    // is empty, so the tour ends after it.
                    if (HomeTabActivity.isShortCut) {
                        View ShortcutEdit = ((Activity) context).getWindow().getDecorView().findViewById(R.id.editShortcut);
                        new MaterialIntroView.Builder((Activity) context)
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .dismissOnTouch(true)
                                .setFocusGravity(FocusGravity.CENTER)
                                .setFocusType(Focus.MINIMUM)
                                .setDelayMillis(50)
                                .enableFadeAnimation(true)
                                .setInfoText(context.getResources().getString(R.string.shortcut_preference_guide_content))
                                .setShape(ShapeType.CIRCLE)
                                .setTarget(ShortcutEdit)
                                .setUsageId("intro_shortcut")
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {


                                    }
                                })
                                .show();
                    }
                    break;
                // Any step number outside 1 to 6 shows nothing.
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }


}
