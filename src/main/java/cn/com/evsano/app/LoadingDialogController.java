/*
 * Shows one reusable LoadingDialog as a StateListener: onStart shows or creates it, and onStop
 * dismisses it.
 */
package cn.com.evsano.app;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

import cn.com.evsano.widgets.LoadingDialog;
import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.common.util.DeviceUtils;

public class LoadingDialogController implements StateListener {

    private AppCompatDialog dialog;
    private Context context;

    public LoadingDialogController(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        try {
            // If the context check throws, any showing dialog is dismissed instead of shown.
            DeviceUtils.checkContext(context);
        } catch (Exception e) {
            onStop();
            return;
        }

        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so the next onStart creates a fresh dialog; a dialog that is not showing is
            // kept.
            dialog = null;
        }
    }
}
