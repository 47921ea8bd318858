/*
 * Application base whose trim-memory callback only forwards to CommonApplication's.
 */
package cn.com.evsano.app;

import cn.com.evsano.common.base.CommonApplication;

public class BaseApplication extends CommonApplication {
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


}
