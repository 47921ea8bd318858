/*
 * Lets callers register and unregister views that are exempt from refresh interception.
 */
package cn.com.evsano.common.recyclerview.swiperefresh;

import android.view.View;

public interface IgnoredViewRegistry {
    void addIgnoredView(View view);

    void removeIgnoredView(View view);

    void clearIgnoredViews();
}
