/*
 * Run once at startup with a Context, it initializes Realm and registers a default configuration
 * whose schema holds exactly four model classes.
 */
package cn.com.evsano.app.database;

import android.content.Context;

import cn.com.evsano.model.MyMessage;
import cn.com.evsano.model.Payload;
import cn.com.evsano.statistics.model.ReportBatch;
import cn.com.evsano.statistics.model.ReportParam;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the default Realm that Realm.getDefaultInstance() opens.
 */
public class RealmInitializer {

    public static void initRealm(Context context) {
        // Realm.init must come first, because the configuration builder needs Realm to be
        // initialized.
        Realm.init(context);
        // Classes outside this schema list cannot be stored in or queried from the default Realm.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schema(MyMessage.class, Payload.class, ReportBatch.class, ReportParam.class)
                .build();
        Realm.setDefaultConfiguration(configuration);
    }
}
