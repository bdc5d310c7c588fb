package com.zalvomex.businesscard.db.model;

import io.realm.RealmObject;

/**
 * Card link opened before sign-in, kept in Realm until Home handles it: path is "card" (open the
 * card) or "share" (add it to the wallet), id the card's id.
 */
public class PendingCardId extends RealmObject {

    private String path;

    private long id;

    public PendingCardId() {
    }

    public PendingCardId(String path, long id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public long getId() {
        return id;
    }
}
