package cn.com.evsano.account.model;

import android.os.Handler;

public class SelfHandler extends Handler{
    /**
     * The flag is only stored here; nothing in this class checks it before handling messages.
     */
    private boolean mAlive;

    public boolean ismAlive() {
        return mAlive;
    }

    public void setmAlive(boolean mAlive) {
        this.mAlive = mAlive;
    }

}
