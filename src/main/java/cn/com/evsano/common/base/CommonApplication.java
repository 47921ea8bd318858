/*
 * An Application subclass that adds no behavior of its own.
 */
package cn.com.evsano.common.base;

import android.app.Application;

public class CommonApplication extends Application {
}
