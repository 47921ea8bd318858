package cn.com.evsano.statistics.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ReportBatchRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

/**
 * A stored report keyed by batchId. executeReport creates one per event with a random UUID, so
 * duplicate keys are not expected. realmGet$entries() returns the entries list that params are appended to.
 */
public class ReportBatch extends RealmObject implements ReportBatchRealmProxyInterface {

    @PrimaryKey
    public String batchId;

    public RealmList<ReportParam> entries;

    public ReportBatch() {
    }

    public ReportBatch(String batchId, RealmList<ReportParam> entries) {
        realmSet$batchId(batchId);
        realmSet$entries(entries);
    }

    @Override
    public String realmGet$batchId() {
        return batchId;
    }

    @Override
    public void realmSet$entries(RealmList entries) {
        this.entries = entries;
    }

    @Override
    public void realmSet$batchId(String id) {
        this.batchId = id;
    }

    @Override
    public RealmList realmGet$entries() {
        return entries;
    }

}
