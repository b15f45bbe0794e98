/*
 * Upgrades the stored Realm schema step by step from older versions. Each "if" handles one version
 * and then increments oldVersion, so a database at version 0 passes through every following step
 * within one call. The steps add a Wish class, then the challenge classes, then replace
 * Challenge's boolean "recurring" with a byte "interval" (filled from the old value) and add
 * BackupInfo. newVersion is not read.
 */
package com.sellarel.sellarel.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;
import java.util.Objects;

import static io.realm.FieldAttribute.PRIMARY_KEY;
import static io.realm.FieldAttribute.REQUIRED;

public class RealmMigrations implements RealmMigration {

    /**
     * Steps run top to bottom; a new step must be added after the last one and keyed on the
     * version it upgrades from.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Boxed Integer with PRIMARY_KEY serves as the id; REQUIRED makes a field non-nullable,
        // while the primitive boolean field is non-nullable by its type.
        if (oldVersion == 0) {
            RealmSchema schema = realm.getSchema();

            schema.create("Wish")
                    .addField("id", Integer.class, PRIMARY_KEY)
                    .addField("name", String.class, REQUIRED)
                    .addField("description", String.class)
                    .addField("point", Integer.class, REQUIRED)
                    .addField("child", String.class, REQUIRED)
                    .addField("redeemed", boolean.class)
                    .addField("redeemTime", Date.class);

            // Incrementing here lets the next block run in the same call, so version 0 data
            // reaches the latest schema.
            oldVersion++;
        }
        if (oldVersion == 1) {
            RealmSchema schema = realm.getSchema();

            // Challenge stores "recurring" as a required Boolean at this version; the next step
            // replaces it.
            schema.create("Challenge")
                    .addField("id", Integer.class, PRIMARY_KEY)
                    .addField("userChallengeId", Integer.class, REQUIRED)
                    .addField("child", String.class, REQUIRED)
                    .addField("recurring", Boolean.class, REQUIRED)
                    .addField("latest", Boolean.class, REQUIRED)
                    .addField("expiryDate", Date.class)
                    .addField("accomplished", boolean.class)
                    .addField("accomplishedTime", Date.class);

            schema.create("MasterChallenge")
                    .addField("id", Integer.class, PRIMARY_KEY)
                    .addField("name", String.class, REQUIRED)
                    .addField("placeholder", String.class)
                    .addField("point", Integer.class, REQUIRED)
                    .addField("category", String.class, REQUIRED);

            schema.create("UserChallenge")
                    .addField("id", Integer.class, PRIMARY_KEY)
                    .addField("name", String.class, REQUIRED)
                    .addField("point", Integer.class, REQUIRED)
                    .addField("child", String.class, REQUIRED)
                    .addField("recurring", Boolean.class, REQUIRED)
                    .addField("dayOfMonth", Integer.class)
                    .addField("description", String.class)
                    .addField("dayOfWeek", Integer.class);

            oldVersion++;
        }
        if (oldVersion == 2) {
            RealmSchema schema = realm.getSchema();

            // Adding a REQUIRED field to existing rows gives each one a default, so transform then
            // sets the real value per row; it must run before removeField, or the "recurring"
            // values it reads would already be gone.
            Objects.requireNonNull(schema.get("Challenge"))
                    .addField("interval", Byte.class, REQUIRED)
                    .transform(obj -> {
                        // Example: a row with recurring true gets interval 4 (NA), and a row with
                        // recurring false gets interval 0 (NOT_RECURRING).
                        boolean recurring = obj.getBoolean("recurring");
                        if (recurring) {
                            obj.setByte("interval", Constants.NA);
                        } else {
                            obj.setByte("interval", Constants.NOT_RECURRING);
                        }
                    });

            Objects.requireNonNull(schema.get("Challenge"))
                    .removeField("recurring");

            // Neither field is REQUIRED, so both are nullable Integers. oldVersion is not
            // incremented after this last step, so a later step would need that added first.
            schema.create("BackupInfo")
                    .addField("day", Integer.class)
                    .addField("year", Integer.class);
        }
    }
}
