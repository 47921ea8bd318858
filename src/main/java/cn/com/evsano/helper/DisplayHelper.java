/*
 * Converts dp to pixels using the display density of the application context, which a lazily
 * created singleton holds, and configures and starts countdown text widgets.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.widgets.TimerTextView;

public class DisplayHelper {

  public static DisplayHelper instance;

  /**
   * Double-checked creation of the singleton from NextEVApp.appContext, so that context must
   * already be set before the first call.
   */
  public static DisplayHelper getInstance() {
    if (instance == null) {
      synchronized (DisplayHelper.class) {
        if (instance == null) {
          instance = new DisplayHelper(NextEVApp.appContext);
        }
      }
    }
    return instance;
  }

  public Context context;

  public DisplayHelper(Context context) {
    this.context = context;
  }

  public int dpToPx(int dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5, which truncates to 28.
    return (int) (dp * (displayMetrics.density) + 0.5f);
  }

  public static void setupTimer(TimerTextView pTimerText, long pTsEndApply, int pDaySize,
      int pUnitSize) {
    pTimerText.setTimes(pTsEndApply);
    pTimerText.setTextSizes(pDaySize, pUnitSize);
    // Starting only when not yet running lets repeated calls just update the end time and text
    // sizes on a running timer.
    if (!pTimerText.isRunning()) {
      pTimerText.start();
    }
  }

}
