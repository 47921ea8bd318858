package cn.com.evsano.statistics.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ae;
import io.realm.annotations.PrimaryKey;

/**
 * A stored report keyed by batchId. executeReport creates one per event with a random UUID, so
 * duplicate keys are not expected. b() returns the entries list that params are appended to.
 */
public class ReportBatch extends RealmObject implements ae {

    @PrimaryKey
    public String batchId;

    public RealmList<ReportParam> entries;

    public ReportBatch() {
    }

    public ReportBatch(String batchId, RealmList<ReportParam> entries) {
        a(batchId);
        a(entries);
    }

    @Override
    public String a() {
        return batchId;
    }

    @Override
    public void a(RealmList entries) {
        this.entries = entries;
    }

    @Override
    public void a(String id) {
        this.batchId = id;
    }

    @Override
    public RealmList b() {
        return entries;
    }

}
