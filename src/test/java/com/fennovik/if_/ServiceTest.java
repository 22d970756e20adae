/*
 * Starts service c from the same intent the kai button sends, then inspects the window manager's
 * shadow to follow its overlay. A tap turns the single button view into a panel whose list must
 * match ALL, and collapse turns it back. The @Before step gives every test a freshly started
 * service with exactly one overlay view. The foreground notification tests poll for it, because it
 * may arrive after the start command returns.
 */
package com.fennovik.if_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
  /**
   * These are the expected lines in their expected order. If the service's data changes, this list
   * must change with it.
   */
  private static final List<String> ALL = Arrays.asList(
      "1001 red brick", "1002 Red lamp", "1003 blue glass", "2001 stone", "2002 Stone wall", "2003 oak plank");

  private ServiceController<c> controller;

  @Before
  public void startFromLauncher() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    activity.findViewById(R.id.kai).performClick();
    Intent started = shadowOf(activity).getNextStartedService();
    // This fails early unless the manifest declares a service that matches the button's intent.
    assertNotNull(activity.getPackageManager().resolveService(started, 0));
    // The arguments are flags 0 and startId 1. A later test sends startId 2 to simulate a second
    // start.
    controller = Robolectric.buildService(c.class, started).create().startCommand(0, 1);
  }

  /**
   * These are the views currently added through the window manager. The tests treat index 0 as the
   * only overlay view.
   */
  private List<View> overlay() {
    Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
    return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
  }

  /**
   * The list is read again after the click because the click replaces the window's view with the
   * panel.
   */
  private View expand() {
    overlay().get(0).findViewById(R.id.mButton1).performClick();
    return overlay().get(0);
  }

  /**
   * This assumes filtering finishes inside the lk click, because the list is read right
   * afterwards.
   */
  private static List<String> search(View panel, String query) {
    ((EditText) panel.findViewById(R.id.eee)).setText(query);
    panel.findViewById(R.id.lk).performClick();
    return listed(panel);
  }

  /**
   * Polls every 50 ms for up to 20 seconds. It returns null if no foreground notification ever
   * appears.
   */
  private static Notification awaitForeground(ShadowService shadow) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (shadow.getLastForegroundNotification() == null && System.currentTimeMillis() < end) Thread.sleep(50);
    return shadow.getLastForegroundNotification();
  }

  private static List<String> listed(View panel) {
    ListAdapter adapter = ((ListView) panel.findViewById(R.id.list)).getAdapter();
    List<String> lines = new ArrayList<>();
    // Each item is cast to String, so the adapter must hold strings.
    for (int i = 0; i < adapter.getCount(); i++) lines.add((String) adapter.getItem(i));
    return lines;
  }

  @Test
  public void startAddsTheFloatingButton() {
    assertEquals(1, overlay().size());
    assertEquals(R.id.mButton1, overlay().get(0).getId());
  }

  @Test
  public void runningServiceIsInTheForegroundWithItsNotification() throws Exception {
    ShadowService shadow = shadowOf(controller.get());
    Notification notification = awaitForeground(shadow);
    assertNotNull(notification);
    // The id given when the service enters the foreground must be 1000.
    assertEquals(1000, shadow.getLastForegroundNotificationId());
    assertEquals(R.drawable.ic_launcher, notification.icon);
    assertEquals("悬浮窗启动", notification.tickerText.toString());
    int ongoing = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    // Masking keeps just these two flags, so any other flags on the notification don't affect the
    // check.
    assertEquals(ongoing, notification.flags & ongoing);

    // Sending the content intent must reopen MainActivity, which shows up as the application's
    // next started activity.
    notification.contentIntent.send();
    assertEquals(MainActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void tapOnButtonShowsPanelListingEveryLine() {
    View panel = expand();
    assertEquals(1, overlay().size());
    assertEquals(ALL, listed(panel));
  }

  @Test
  public void searchKeepsTheLinesThatHoldTheQueryInFileOrder() {
    View panel = expand();
    // Matching is a case-sensitive substring test. "tone" keeps both stone lines, "Stone" keeps
    // only the capitalized one, and an empty query keeps every line.
    assertEquals(Arrays.asList("2001 stone", "2002 Stone wall"), search(panel, "tone"));
    assertEquals(Arrays.asList("2002 Stone wall"), search(panel, "Stone"));
    assertTrue(search(panel, "glassy").isEmpty());
    assertEquals(ALL, search(panel, ""));
  }

  @Test
  public void collapseSwapsTheButtonBack() {
    expand().findViewById(R.id.mmmImageButton1).performClick();
    assertEquals(1, overlay().size());
    assertEquals(R.id.mButton1, overlay().get(0).getId());
  }

  @Test
  public void stopRemovesTheButtonAndEndsTheNotifier() throws Exception {
    ShadowService shadow = shadowOf(controller.get());
    assertNotNull(awaitForeground(shadow));
    controller.destroy();
    assertTrue(overlay().isEmpty());
    // This pause gives the notifier time to clear the notification after destroy.
    Thread.sleep(1500);
    assertNull(shadow.getLastForegroundNotification());
  }

  @Test
  public void stopRemovesThePanelAfterASecondStart() {
    expand();
    // A second start while the panel is open must not add another overlay view. destroy must then
    // remove the panel rather than the button.
    controller.startCommand(0, 2);
    assertEquals(1, overlay().size());
    controller.destroy();
    assertTrue(overlay().isEmpty());
  }
}
