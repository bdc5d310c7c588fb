/*
 * Wraps one shared default Realm behind a lazily created singleton and offers save, read and
 * delete helpers for the stored user, cards, pending card id and card backgrounds. Each data
 * method runs inside its own begin/commit transaction on that Realm. Saving a User, PendingCardId
 * or CardBackground list first wipes that whole table, so each table holds only what the last save
 * put there. Reads hand back detached copies, so callers keep usable objects after the transaction
 * ends.
 */
package com.zalvomex.businesscard.db.controller;

import com.zalvomex.businesscard.db.CardBackground;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.PendingCardId;
import com.zalvomex.businesscard.db.model.User;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmInstance {

    /**
     * Static, so the first constructor call fills it and every method then shares it; getInstance
     * must run before any data method touches it.
     */
    private static Realm realm;
    private static RealmInstance realmInstance=null;

    private RealmInstance(){
            if (realm==null){
                realm=Realm.getDefaultInstance();
            }
    }
    /**
     * synchronized keeps two threads from both seeing null and building two instances.
     */
    public static synchronized RealmInstance getInstance(){
        if (realmInstance == null) {
            realmInstance = new RealmInstance();
        }
        return realmInstance;
    }

    public void setPendingIdCard(PendingCardId pendingCardId){
        realm.beginTransaction();
        realm.delete(PendingCardId.class);
        // copyToRealm stores a managed copy; the caller's pendingCardId object itself stays
        // unmanaged.
        realm.copyToRealm(pendingCardId);
        realm.commitTransaction();
    }

    public PendingCardId getPendingIdCard(){
        PendingCardId pendingCardId;
        realm.beginTransaction();
        pendingCardId= realm.where(PendingCardId.class).findFirst();
        if(pendingCardId!=null) {
            // When nothing is stored the method returns null; otherwise it returns a detached copy
            // that can still be read after the commit.
            pendingCardId=realm.copyFromRealm(pendingCardId);
        }
        realm.commitTransaction();
        return pendingCardId;
    }

    public void removePendingIdCard(){
        realm.beginTransaction();
        realm.delete(PendingCardId.class);
        realm.commitTransaction();
    }

    public void saveUser(User user){
        realm.beginTransaction();
        realm.delete(User.class);
        realm.copyToRealm(user);
        realm.commitTransaction();
    }

    public void removeUser(){
        realm.beginTransaction();
        realm.delete(User.class);
        realm.commitTransaction();
    }

    public User getUser(){
        realm.beginTransaction();
        User temp=realm.where(User.class).findFirst();
        if(temp!=null) {
            temp=realm.copyFromRealm(temp);
        }
        realm.commitTransaction();
        return temp;
    }

    public BCard getBCardById(long id) {
        realm.beginTransaction();
        BCard temp = realm.where(BCard.class).equalTo(BCard.Id,id).findFirst();
        if(temp!=null) {
            temp=realm.copyFromRealm(temp);
        }
        realm.commitTransaction();
        return temp;
    }

    public void addBCard(BCard bCard) {
        realm.beginTransaction();
        // Deletes every stored BCard, not only one with the same id, so after this call exactly
        // the given card is stored.
        realm.delete(BCard.class);
        realm.copyToRealm(bCard);
        realm.commitTransaction();
    }

    public void updateCard(BCard bCard) {
        realm.beginTransaction();
        // Removes only the cards whose id matches before inserting, so an update never leaves two
        // rows with that id and other cards stay. Example: with cards 5 and 7 stored, updateCard
        // on card 5 leaves 7 plus the new 5.
        realm.where(BCard.class).equalTo(BCard.Id, bCard.getId()).findAll().deleteAllFromRealm();
        realm.copyToRealm(bCard);
        realm.commitTransaction();
    }

    public void removeBCardById(long idCard){
        realm.beginTransaction();
        BCard temp = realm.where(BCard.class).equalTo(BCard.Id, idCard).findFirst();
        // An unknown id leaves the table untouched and still commits the transaction.
        if (temp!=null){
            temp.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public void saveCardBackgrounds(ArrayList<CardBackground> cardBGs){
        realm.beginTransaction();
        // The given list replaces all stored backgrounds; an empty list leaves none.
        realm.delete(CardBackground.class);
        for(CardBackground temp: cardBGs){
            realm.copyToRealm(temp);
        }
        realm.commitTransaction();
    }

    public ArrayList<CardBackground> getCardBackgrounds(){
        List<CardBackground> outPut=new ArrayList<>();
        realm.beginTransaction();
        RealmResults<CardBackground> list= realm.where(CardBackground.class).findAll();
        if (list!=null){
            outPut=realm.copyFromRealm(list);
        }
        realm.commitTransaction();
        // copyFromRealm returns a List, so it is wrapped to match the ArrayList return type; with
        // nothing stored the result is an empty list.
        return new ArrayList<>(outPut);
    }

}
