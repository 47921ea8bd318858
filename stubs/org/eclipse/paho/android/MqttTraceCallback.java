// Stand-in for the Paho Android sample's MqttTraceCallback: writes the MQTT service's trace to
// android.util.Log.
package org.eclipse.paho.android;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

public class MqttTraceCallback implements MqttTraceHandler {

    @Override
    public void traceDebug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
