// Stand-in for the developer tool's helper that relays the app's log to that tool, which is not
// here: it does nothing.
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {
  public static void start(Context context) {}
}
