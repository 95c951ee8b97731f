/*
 * Stand-in for the app's backend and exchanges in tests: a JUnit RunListener (registered in
 * surefire) that starts the stand-in server once, outside Robolectric's sandbox, before any test.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandinRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandinServer.startOnce();
    }
}
