/*
 * An AccountManager whose initialize sets nothing, so its inherited request methods have no
 * context, credentials or request queue.
 */
package cn.com.evsano.account.login;

import android.app.Activity;

public class DefaultAccountManager extends AccountManager{

    public DefaultAccountManager(){

    }

    @Override
    public void initialize(Activity context, String appId, String appSecret) {

    }

    @Override
    public void prepareVerification(String newMobile, String countryCode) {
        super.prepareVerification(newMobile, countryCode);
    }
}
