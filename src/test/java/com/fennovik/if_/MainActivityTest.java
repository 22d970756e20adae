/*
 * Checks under Robolectric that MainActivity is the package's launch entry and shows the reminder
 * toast on launch. It also checks that kai and guan have non-empty labels and that clicking them
 * starts and then stops service c.
 */
package com.fennovik.if_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launchShowsReminderAndButtonsThatStartAndStopTheService() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(MainActivity.class.getName(), activity.getPackageManager()
        .getLaunchIntentForPackage("com.fennovik.if_").getComponent().getClassName());
    // Only the most recent toast is read, so any later toast raised during setup would make this
    // fail.
    assertEquals("阿华专用，注意从设置开启本软件悬浮窗权限", ShadowToast.getTextOfLatestToast());
    Button kai = activity.findViewById(R.id.kai);
    Button guan = activity.findViewById(R.id.guan);
    assertFalse(kai.getText().toString().isEmpty());
    assertFalse(guan.getText().toString().isEmpty());

    kai.performClick();
    // getNextStartedService removes the intent it returns, and only the target class is compared,
    // not any extras.
    assertEquals(c.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    guan.performClick();
    assertEquals(c.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
  }
}
