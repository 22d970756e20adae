/*
 * Finds the launcher activity through the package manager instead of naming a class, and builds it
 * with the launch intent. It only prints the toast and button labels without asserting anything,
 * so it passes whenever the launch succeeds.
 */
package com.fennovik.if_;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: launches the manifest's launcher activity and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void launch() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.fennovik.if_");
    Activity screen = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    System.out.println("button kai: " + ((Button) screen.findViewById(R.id.kai)).getText());
    System.out.println("button guan: " + ((Button) screen.findViewById(R.id.guan)).getText());
  }
}
