/*
 * Checks that the app's string resources resolve under Robolectric through the generated R class,
 * with app_name read from the application context.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  @Test
  public void appStringResolvesThroughR() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("Next EV", app.getString(R.string.app_name));
  }
}
