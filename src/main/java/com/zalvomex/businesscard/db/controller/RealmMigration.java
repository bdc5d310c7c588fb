/*
 * Upgrades the stored Realm schema step by step from an older version, adding fields to User and
 * BCard and creating the CardBackground and PendingCardId tables. Field names and types here have
 * to match the model classes.
 */
package com.zalvomex.businesscard.db.controller;

import com.zalvomex.businesscard.db.model.PendingCardId;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigration implements io.realm.RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // Cases fall through so every step after the old version is applied
        switch ((int) oldVersion) {
            // Version 0 stores need the User and BCard additions plus the new CardBackground
            // table; an oldVersion of 2 instead enters at case 2 and then runs case 3.
            case 0:


                RealmObjectSchema userSchema=schema.get("User");
                userSchema.addField("companyType", String.class);
                userSchema.addField("industryCode", Integer.class);


                RealmObjectSchema bCardSchema=schema.get("BCard");
                bCardSchema.addField("dynamicLink", String.class);


                schema.create("CardBackground")
                        .addField("id",long.class)
                        .addField("thumbnail", String.class)
                        .addField("design", int.class)
                        .addField("color", int.class);


            case 1:

                RealmObjectSchema bCardSchema1=schema.get("BCard");
                bCardSchema1.addField("industryCode", Integer.class);

            case 2:

                RealmObjectSchema bCardSchema2=schema.get("BCard");
                bCardSchema2.addField("countryCode", String.class);

            case 3:
                // The table name is taken from the class's simple name; an oldVersion above 3
                // matches no case and changes nothing.
                schema.create(PendingCardId.class.getSimpleName())
                        .addField("path",String.class)
                        .addField("id",long.class);

                break;
        }
    }
}
