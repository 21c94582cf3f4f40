package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host here (README: the start command). Starts the backend stand-in,
 * launches the activity that the manifest names MAIN/LAUNCHER, follows the activities that it
 * starts until the app rests on its first real screen, then prints that screen's activity and
 * texts and saves its picture to target/screen.png. Not part of the test run (no "Test" suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = AppHost.launch(main);
        Intent next;
        while ((next = AppHost.nextStarted(10000)) != null) {
            screen = AppHost.launch(next);
        }
        AppHost.idleFor(3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
