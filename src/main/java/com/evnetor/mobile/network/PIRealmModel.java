/*
 * Holds one report's request parameters, plus the hash it was opened by, as a Realm row.
 * buildInstance copies them from a PIResultModel and attaches the hash.
 */
package com.evnetor.mobile.network;

import io.realm.RealmObject;

/**
 * One opened report in the local history. A stored instance is an
 * io.realm.PIRealmModelRealmProxy, whose accessors read and write its row instead of these fields.
 */
public class PIRealmModel extends RealmObject {

    /**
     * ReportFlowTest looks rows up by the hash field and expects a single row per hash after the
     * same report is opened twice.
     */
    private String locale;
    private String factor;
    private String version;
    private double lat;
    private double lng;
    private String hash;

    /**
     * The object is built unmanaged through its setters; it becomes a stored row only once a
     * caller hands it to Realm.
     */
    public static PIRealmModel buildInstance(PIResultModel r, String hash) {
        PIRealmModel model = new PIRealmModel();
        model.setLocale(r.locale);
        model.setFactor(r.factor);
        model.setVersion(r.version);
        model.setLat(r.lat);
        model.setLng(r.lng);
        model.setHash(hash);
        return model;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
