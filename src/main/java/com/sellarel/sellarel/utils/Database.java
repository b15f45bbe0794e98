/*
 * Gathers the app's reads and writes against its Realm store as static methods over children,
 * point entries, a catalogue of point items, wishes, master challenges, user challenges with their
 * dated challenge instances, and backup info. Each method obtains its Realm through getInstance,
 * which records the instance so importDatabase can close them before overwriting the file. Records
 * point to a child by its name string (Points.name, Wish.child, Challenge.child,
 * UserChallenge.child) instead of an object link, so renaming or resetting a child rewrites or
 * deletes each of those kinds. A child's total, happy, angry and redeem counters are kept in step
 * with point entries by restorePoint, deletePoint and editPoint, while addPoint leaves them
 * unchanged.
 */
package com.sellarel.sellarel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.listeners.ChallengesListener;
import com.sellarel.sellarel.models.BackupInfo;
import com.sellarel.sellarel.models.Challenge;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.models.Points;
import com.sellarel.sellarel.models.UserChallenge;
import com.sellarel.sellarel.models.Wish;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Database {
    /**
     * Shared configuration at schema version 3; RealmMigrations upgrades files written with an
     * older version, and getInstance falls back to deleting the file if Realm still reports that a
     * migration is needed.
     */
    private static RealmConfiguration config = new RealmConfiguration.Builder()
            .schemaVersion(3)
            .migration(new RealmMigrations())
            .build();

    /**
     * Opens a Realm for the calling thread and registers it with the application-wide list; every
     * public method here goes through this, so each call adds one more entry to that list.
     */
    private static Realm getInstance() {
        Realm realm;

        try  {
            realm = Realm.getInstance(config);
            // The list is what importDatabase walks to close open instances before it replaces the
            // database file.
            Sellarel.getInstance().getRealm().add(realm);
        } catch (RealmMigrationNeededException e) {
            // Deleting the file discards all stored children, points, wishes, challenges and
            // backup info, so the reopened instance starts from an empty store at the current
            // schema.
            Realm.deleteRealm(config);
            realm = Realm.getInstance(config);
            Sellarel.getInstance().getRealm().add(realm);
        }

        return realm;
    }

    public static long getExistingChildCount()    {
        Realm realm = getInstance();

        return realm.where(Child.class).count();
    }

    /**
     * Encodes the image file as a full-quality JPEG and stores it on a new child whose four
     * counters start at zero. Names are not checked for duplicates here; getChild and deleteChild
     * act on the first child found with a given name.
     */
    public static void addChild(String imagePath, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Realm realm = getInstance();
        realm.beginTransaction();
        Child child = realm.createObject(Child.class);

        child.setName(name);
        child.setImage(byteArray);
        child.setTotalPoints(0);
        child.setAngryPoints(0);
        child.setHappyPoints(0);
        child.setRedeemPoints(0);

        realm.commitTransaction();
    }

    public static RealmResults<Child> getChilds() {
        Realm realm = getInstance();

        return realm.where(Child.class).findAll();
    }

    /**
     * Returns null when no child has been added yet.
     */
    public static Child getFirstChild() {
        Realm realm = getInstance();

        return realm.where(Child.class).findFirst();
    }

    public static Child getChild(String name) {
        Realm realm = getInstance();

        return realm.where(Child.class).equalTo("name", name).findFirst();
    }

    /**
     * Each of the four counter setters writes one value in its own transaction; the child is
     * changed in place, so it has to be a managed object read through this class on the same
     * thread.
     */
    public static void updateTotalPoint(Child child, int total) {
        Realm realm = getInstance();
        realm.beginTransaction();

        child.setTotalPoints(total);

        realm.commitTransaction();
    }

    public static void updateAngryPoint(Child child, int angry) {
        Realm realm = getInstance();
        realm.beginTransaction();

        child.setAngryPoints(angry);

        realm.commitTransaction();
    }

    public static void updateHappyPoint(Child child, int happy) {
        Realm realm = getInstance();
        realm.beginTransaction();

        child.setHappyPoints(happy);

        realm.commitTransaction();
    }

    public static void updateRedeemPoint(Child child, int redeem) {
        Realm realm = getInstance();
        realm.beginTransaction();

        child.setRedeemPoints(redeem);

        realm.commitTransaction();
    }

    /**
     * Records a point entry for the child named name, stamped with the current time and with label
     * kept as its note. The child's counters are not touched here; restorePoint is the path that
     * credits or debits them.
     */
    public static void addPoint(String name, int point, String type, String label, Bitmap bitmap) {
        Realm realm = getInstance();

        realm.beginTransaction();

        // Redeem entries never reach the catalogue; other types upsert the catalogue item whose
        // name equals the label.
        if (!type.equals("redeem")) {
            MasterPointItem existingPoint = realm.where(MasterPointItem.class).equalTo("name", label).findFirst();

            if (existingPoint != null) {
                // An existing item keeps its type and category and only takes the new point value;
                // new items are filed under the "Others" category.
                existingPoint.setPoint(point);
            } else {
                MasterPointItem pointObj = realm.createObject(MasterPointItem.class);
                pointObj.setName(label);
                pointObj.setPoint(point);
                pointObj.setType(type);
                pointObj.setCategory("Others");
            }
        }

        Points pointObj = realm.createObject(Points.class);
        pointObj.setName(name);
        pointObj.setPoint(point);
        pointObj.setCreatedAt(Calendar.getInstance().getTime());
        pointObj.setType(type);
        pointObj.setNote(label);

        // The optional photo is stored as a full-quality JPEG; with a null bitmap the entry has no
        // image.
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            pointObj.setImage(byteArray);
        }

        realm.commitTransaction();
    }

    /**
     * Writes a point entry with the given timestamp and image, then adjusts the child's counters
     * by type. Example: total 10 and angry 2, adding an angry entry of 4 gives total 6 and angry
     * 6; a happy entry of 4 instead gives total 14 and happy +4. Types other than happy,
     * challenge, angry and redeem change no counter.
     */
    public static void restorePoint(Child child, String name, int point, Date createdAt, String type, String note, byte[] image) {
        Realm realm = getInstance();

        realm.beginTransaction();
        Points pointObj = realm.createObject(Points.class);
        pointObj.setName(name);
        pointObj.setPoint(point);
        pointObj.setCreatedAt(createdAt);
        pointObj.setType(type);
        pointObj.setNote(note);
        pointObj.setImage(image);
        realm.commitTransaction();

        // Challenge entries count as happy points, matching getHappyPointsForInterval, which sums
        // both types.
        if (type.equals("happy") || type.equals("challenge")) {

            updateTotalPoint(child, child.getTotalPoints() + point);
            updateHappyPoint(child, child.getHappyPoints() + point);

        } else if (type.equals("angry")) {

            updateTotalPoint(child, child.getTotalPoints() - point);
            updateAngryPoint(child, child.getAngryPoints() + point);

        } else if (type.equals("redeem")) {

            updateTotalPoint(child, child.getTotalPoints() - point);
            updateRedeemPoint(child, child.getRedeemPoints() + point);

        }
    }

    /**
     * Sorted by creation time, newest first.
     */
    public static RealmResults<Points> getPointListForChild(String name) {
        Realm realm = getInstance();

        return realm.where(Points.class).equalTo("name", name).findAll().sort("createdAt", Sort.DESCENDING);
    }

    public static RealmResults<Wish> getWishListForChild(String name) {
        Realm realm = getInstance();

        return realm.where(Wish.class).equalTo("child", name).findAll();
    }

    public static RealmResults<Challenge> getAllChallengeForChild(String name) {
        Realm realm = getInstance();

        return realm.where(Challenge.class).equalTo("child", name).findAll();
    }

    public static RealmResults<UserChallenge> getAllUserChallengeForChild(String name) {
        Realm realm = getInstance();

        return realm.where(UserChallenge.class).equalTo("child", name).findAll();
    }

    /**
     * Catalogue items of one type, across all categories.
     */
    public static RealmResults<MasterPointItem> getMasterPointListForType(String type) {
        Realm realm = getInstance();

        return realm.where(MasterPointItem.class).equalTo("type", type).findAll();
    }

    public static RealmResults<Points> getAllPointList() {
        Realm realm = getInstance();

        return realm.where(Points.class).findAll().sort("createdAt", Sort.DESCENDING);
    }

    /**
     * Renames a child and every record that refers to it by name. All four result sets are queried
     * under the old name before anything is changed, and each kind is rewritten in its own
     * transaction; the child itself is renamed last.
     */
    public static void updateChildName(Child child, String newName) {
        Realm realm = getInstance();

        RealmResults<Points> pointList = getPointListForChild(child.getName());
        RealmResults<Wish> wishList = getWishListForChild(child.getName());
        RealmResults<Challenge> challengeList = getAllChallengeForChild(child.getName());
        RealmResults<UserChallenge> userChallengeList = getAllUserChallengeForChild(child.getName());

        realm.beginTransaction();
        for(Points item: pointList) {
            item.setName(newName);
        }
        realm.commitTransaction();

        realm.beginTransaction();
        for(Wish item: wishList) {
            item.setChild(newName);
        }
        realm.commitTransaction();

        realm.beginTransaction();
        for(Challenge item: challengeList) {
            item.setChild(newName);
        }
        realm.commitTransaction();

        realm.beginTransaction();
        for(UserChallenge item: userChallengeList) {
            item.setChild(newName);
        }
        realm.commitTransaction();

        realm.beginTransaction();
        child.setName(newName);
        realm.commitTransaction();
    }

    /**
     * Replaces the child's picture with the given file re-encoded as a full-quality JPEG.
     */
    public static void updateImage(Child child, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Realm realm = getInstance();
        realm.beginTransaction();

        child.setImage(byteArray);

        realm.commitTransaction();
    }

    /**
     * Deletes all point entries, wishes, challenge instances and user challenges stored under this
     * child name, in one transaction, and then sets the child's four counters to zero.
     */
    public static void resetChildPoints(String name) {
        Realm realm = getInstance();

        RealmResults<Points> pointList = getPointListForChild(name);
        RealmResults<Wish> wishList = getWishListForChild(name);
        RealmResults<Challenge> challengeList = getAllChallengeForChild(name);
        RealmResults<UserChallenge> userChallengeList = getAllUserChallengeForChild(name);

        realm.beginTransaction();
        pointList.deleteAllFromRealm();
        wishList.deleteAllFromRealm();
        challengeList.deleteAllFromRealm();
        userChallengeList.deleteAllFromRealm();
        realm.commitTransaction();

        // The child is looked up again by name after the deletions and its counters are zeroed one
        // by one, each in its own transaction.
        Child child = getChild(name);
        updateTotalPoint(child, 0);
        updateAngryPoint(child, 0);
        updateHappyPoint(child, 0);
        updateRedeemPoint(child, 0);
    }

    /**
     * Runs resetChildPoints first so that no point, wish or challenge record is left naming a
     * child that no longer exists.
     */
    public static void deleteChild(String name) {
        resetChildPoints(name);

        Realm realm = getInstance();
        Child child = realm.where(Child.class).equalTo("name", name).findFirst();

        realm.beginTransaction();
        child.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Writes a copy of the open database to backup.realm in the app's private files directory and
     * returns that path.
     */
    public static String exportDatabase(Context context) {
        Realm realm = getInstance();

        File file = new File(context.getApplicationContext().getFilesDir().getPath() + "/backup.realm");

        // Any earlier backup is removed first so the copy goes to a fresh file.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        realm.writeCopyTo(file);

        return file.getPath();
    }

    /**
     * Overwrites newFile with the bytes of existingFile and returns true only when the whole copy
     * completes.
     */
    public static boolean importDatabase(File existingFile, File newFile) {

        // Every registered instance is closed first; the copy runs only when Realm reports no open
        // instances for this configuration, otherwise the method returns false without touching
        // either file.
        for (Realm realm: Sellarel.getInstance().getRealm()) {
            if (realm != null) {
                realm.close();
            }
        }

        boolean success = false;
        if (Realm.getGlobalInstanceCount(config) == 0) {
            try (FileOutputStream output = new FileOutputStream(newFile);
                 FileInputStream input = new FileInputStream(existingFile)) {

                byte[] buffer = new byte[1024];
                int length;
                // The file is copied in 1 KiB chunks until read returns 0 or -1, replacing the
                // contents of newFile. Both streams are closed, also when the copy fails.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Reverses the counter changes restorePoint made for this entry, then deletes it. Example:
     * total 6 and angry 6 after a 4-point angry entry; deleting it gives total 10 and angry 2.
     */
    public static void deletePoint(Child child, Points point) {
        if (point.getType().equals("angry")) {

            updateTotalPoint(child, child.getTotalPoints() + point.getPoint());
            updateAngryPoint(child, child.getAngryPoints() - point.getPoint());

        } else if (point.getType().equals("happy") || point.getType().equals("challenge")) {

            updateTotalPoint(child, child.getTotalPoints() - point.getPoint());
            updateHappyPoint(child, child.getHappyPoints() - point.getPoint());

        } else if (point.getType().equals("redeem")) {

            updateTotalPoint(child, child.getTotalPoints() + point.getPoint());
            updateRedeemPoint(child, child.getRedeemPoints() - point.getPoint());

        }

        // Counters are updated before the delete because the entry's type and value cannot be read
        // once it is removed from Realm.
        Realm realm = getInstance();

        realm.beginTransaction();
            point.deleteFromRealm();
        realm.commitTransaction();
    }

    public static long getMasterPointCount() {
        Realm realm = getInstance();

        return realm.where(MasterPointItem.class).count();
    }

    public static long getChallengeMasterCount() {
        Realm realm = getInstance();

        return realm.where(MasterChallenge.class).count();
    }

    /**
     * Inserts the seed catalogue items from NewDataForMigration in one transaction and closes the
     * instance it used.
     */
    public static void migrateDataToMasterDB() {
        Realm realm = getInstance();

        realm.executeTransaction(r -> {
            NewDataForMigration obj = new NewDataForMigration();
            r.insert(obj.getTipsData());
        });

        realm.close();
    }

    /**
     * Same pattern as migrateDataToMasterDB, for the seed master challenges.
     */
    public static void migrateDataToChallengeMasterDB() {
        Realm realm = getInstance();

        realm.executeTransaction(r -> {
            NewDataForMigration obj = new NewDataForMigration();
            r.insert(obj.getMasterChallengeData());
        });

        realm.close();
    }

    //Master Data

    public static void insertOrUpdateMasterPoint(String name, int point, String type, String category, String previousItemName, boolean preserveExisting){
        // When previousItemName matches a catalogue item, that item is renamed and updated in
        // place, keeping its category if preserveExisting is true. Otherwise the item already
        // named name is reused, or a new one created, so names stay unique across the catalogue.
        Realm realm = getInstance();
        realm.beginTransaction();

        MasterPointItem existingItem = null;
        if (previousItemName != null)
            existingItem = realm.where(MasterPointItem.class).equalTo("name", previousItemName).findFirst();

        if (existingItem != null){
            existingItem.setName(name);
            existingItem.setPoint(point);
            existingItem.setType(type);
            if (!preserveExisting)
                existingItem.setCategory(category);
        }else {
            // The helper runs inside the transaction opened above, which createObject requires.
            MasterPointItem item = createMasterPointWithoutDuplicate(name);
            item.setName(name);
            item.setPoint(point);
            item.setType(type);
            item.setCategory(category);
        }

        realm.commitTransaction();
    }

    /**
     * Returns the item with this name if there is one, else a new empty item; it must be called
     * while a transaction is open because it may create an object.
     */
    private static MasterPointItem createMasterPointWithoutDuplicate(String name){
        Realm realm = getInstance();
        MasterPointItem item = realm.where(MasterPointItem.class).equalTo("name", name).findFirst();
        if (item != null)
            return item;
        else
            return realm.createObject(MasterPointItem.class);
    }

    public static RealmResults<MasterPointItem> findMasterPointItemsForCategory(String type, String category){
        Realm realm = getInstance();
        return realm.where(MasterPointItem.class).equalTo("type", type).equalTo("category", category).findAll();
    }

    /**
     * Removes the catalogue item with this name; an unknown name changes nothing.
     */
    public static void deleteMasterPoint(String name) {
        Realm realm = getInstance();

        realm.beginTransaction();
            MasterPointItem item = realm.where(MasterPointItem.class).equalTo("name", name).findFirst();
        realm.commitTransaction();

        realm.beginTransaction();
        if (item != null)
            item.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Replaces a point entry with a new label and value while keeping its child, type and
     * timestamp. Example: a happy entry of 5 edited to 8 first debits total and happy by 5, then
     * credits them by 8. The rebuilt entry has no image, and updatePoint must parse as an integer.
     */
    public static void editPoint(Points point, String updateName, String updatePoint, Child child) {
        Date date = point.getCreatedAt();
        String childName = point.getName();
        String type = point.getType();

        // The catalogue item named by the old note is renamed to the new label and keeps its
        // category; "Others" applies only if no such item exists and a new one is created.
        insertOrUpdateMasterPoint(updateName, Integer.parseInt(updatePoint), type, "Others", point.getNote(), true);
        deletePoint(child, point);
        restorePoint(child, childName, Integer.parseInt(updatePoint), date, type, updateName,null);
    }

    //Wish

    public static RealmResults<Wish> findWishListItems(String child, boolean redeemed) {
        // Wishes of one child with the given redeemed flag, cheapest first.
        Realm realm = getInstance();

        return realm.where(Wish.class).equalTo("child", child).equalTo("redeemed", redeemed).sort("point", Sort.ASCENDING).findAll();
    }

    /**
     * Adds one separate wish per child, each with its own id.
     */
    public static void addWishForMultipleChild(String name, String description, String point, List<String> childs) {
        for(String child: childs) {
            addWish(name, description, point, child);
        }
    }

    public static void addWish (String name, String description, String point, String child) {
        Realm realm = getInstance();
        // The next id is the current maximum plus one, or 1 in an empty table: with ids 3 and 7
        // stored, the new wish gets 8.
        Number result = realm.where(Wish.class).max("id");

        if (result == null) {
            result = 0;
        }

        realm.beginTransaction();
        Wish wish = realm.createObject(Wish.class, result.intValue() + 1);

        wish.setName(name);
        // The point text must parse as an integer, or Integer.parseInt throws before anything is
        // saved.
        wish.setPoint(Integer.parseInt(point));
        wish.setChild(child);
        wish.setDescription(description);
        wish.setRedeemed(false);

        realm.commitTransaction();
    }

    /**
     * Marks the wish redeemed and stamps the time; getRedeemCount counts wishes by that timestamp.
     * An unknown id changes nothing.
     */
    public static void wishRedeemed(int id) {
        Realm realm = getInstance();

        Wish wish = realm.where(Wish.class).equalTo("id", id).findFirst();

        realm.beginTransaction();
            if (wish != null) {
                wish.setRedeemed(true);
                wish.setRedeemTime(Calendar.getInstance().getTime());
            }
        realm.commitTransaction();
    }

    public static long allActiveWishCount(String name) {
        Realm realm = getInstance();

        return realm.where(Wish.class).equalTo("child", name).equalTo("redeemed", false).count();
    }

    /**
     * Unredeemed wishes of the child that cost no more than point. Example: with point 20 and
     * wishes of 10, 20 and 30, the count is 2.
     */
    public static long redeemableWishCount(String name, int point) {
        Realm realm = getInstance();

        return realm.where(Wish.class).equalTo("redeemed", false).equalTo("child",name).lessThanOrEqualTo("point", point).count();
    }

    public static void deleteWish(int wishId) {
        Wish wish;
        Realm realm = getInstance();

        wish = realm.where(Wish.class).equalTo("id", wishId).findFirst();

        realm.beginTransaction();
            if (wish != null) {
                wish.deleteFromRealm();
            }
        realm.commitTransaction();
    }

    /**
     * Rewrites name, cost, description and owner of the wish with this id; the redeemed flag and
     * redeem time are kept.
     */
    public static void editWish(int wishId, String name, String description, String point, String child) {
        Realm realm = getInstance();

        realm.beginTransaction();
        Wish wish = realm.where(Wish.class).equalTo("id", wishId).findFirst();

        if (wish != null) {
            wish.setName(name);
            wish.setPoint(Integer.parseInt(point));
            wish.setChild(child);
            wish.setDescription(description);
        }

        realm.commitTransaction();
    }

    //Master Challenge

    public static RealmResults<MasterChallenge> findMasterChallengesForCategory(String category) {
        Realm realm = getInstance();

        return realm.where(MasterChallenge.class).equalTo("category", category).findAll();
    }

    public static RealmResults<MasterChallenge> findMasterChallenges() {
        Realm realm = getInstance();

        return realm.where(MasterChallenge.class).findAll();
    }

    /**
     * Removes the master challenge with this id if it exists.
     */
    public static void deleteMasterChallenge(Integer id) {
        Realm realm = getInstance();

        realm.beginTransaction();
        MasterChallenge challenge = realm.where(MasterChallenge.class).equalTo("id", id).findFirst();
        realm.commitTransaction();

        realm.beginTransaction();
        if (challenge != null) {
            challenge.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Creates a master challenge with id equal to the current maximum plus one (1 when empty) and
     * returns that id.
     */
    public static int addMasterChallenge(String name, Integer point, String category) {
        Realm realm = getInstance();
        Number masterChallengeId = realm.where(MasterChallenge.class).max("id");
        masterChallengeId = masterChallengeId == null ? 0 : masterChallengeId;

        realm.beginTransaction();
        MasterChallenge challenge = realm.createObject(MasterChallenge.class, masterChallengeId.intValue() + 1);
        challenge.setCategory(category);
        challenge.setName(name);
        challenge.setPoint(point);
        realm.commitTransaction();

        return masterChallengeId.intValue() + 1;
    }

    /**
     * Updates the master challenge with this id; an unknown id changes nothing.
     */
    public static void editMasterChallenge(Integer existingId, String name, int point, String category) {
        Realm realm = getInstance();

        realm.beginTransaction();
        MasterChallenge challenge = realm.where(MasterChallenge.class).equalTo("id", existingId).findFirst();

        if (challenge != null) {
            challenge.setName(name);
            challenge.setPoint(point);
            challenge.setCategory(category);
        }

        realm.commitTransaction();
    }

    //User Challenge

    public static RealmResults<UserChallenge> findRecurringUserChallenges() {
        // User challenges flagged recurring, for every child.
        Realm realm = getInstance();

        return realm.where(UserChallenge.class).equalTo("recurring", true).findAll();
    }

    /**
     * Returns null when no user challenge has this id.
     */
    public static UserChallenge getUserChallenge(int id) {
        Realm realm = getInstance();

        return realm.where(UserChallenge.class).equalTo("id", id).findFirst();
    }

    /**
     * For each child, stores a user challenge and then creates its first challenge instance from
     * the current time. The listener is notified once, after all children are done.
     */
    public static void addUserChallengeForMultipleChild(String challengeName, Integer point, String description, List<String> childs, boolean recurring, int day, int date, ChallengesListener listener) {
        for(String child: childs) {
            int id = addUserChallenge(challengeName, point, description, child, recurring, day, date);

            // The unmanaged copy carries only the id, day of week, day of month and recurring
            // flag, which are the fields addChallenge reads.
            UserChallenge userChallenge = new UserChallenge();
            userChallenge.setId(id);
            userChallenge.setDayOfMonth(date);
            userChallenge.setDayOfWeek(day);
            userChallenge.setRecurring(recurring);

            Database.addChallenge(userChallenge, child, Calendar.getInstance());
        }
        listener.challengeAdded();

    }

    /**
     * Stores a challenge definition for one child and returns its new id, the current maximum plus
     * one (1 when empty). A day or date of -1 means that part of the schedule is unset, as
     * addChallenge and findInterval read it.
     */
    public static int addUserChallenge(String challengeName, Integer point, String description, String child, boolean recurring, int day, int date) {
        Realm realm = getInstance();
        Number challengeId = realm.where(UserChallenge.class).max("id");
        challengeId = challengeId == null ? 0 : challengeId;

        realm.beginTransaction();
        UserChallenge userChallenge = realm.createObject(UserChallenge.class, challengeId.intValue() + 1);
        userChallenge.setName(challengeName);
        userChallenge.setPoint(point);
        userChallenge.setDescription(description);
        userChallenge.setChild(child);
        userChallenge.setRecurring(recurring);
        userChallenge.setDayOfWeek(day);
        userChallenge.setDayOfMonth(date);
        realm.commitTransaction();

        return challengeId.intValue() + 1;
    }

    /**
     * Updates the definition only; challenge instances already created keep their expiry and
     * interval, and only instances made later by addChallenge use the new schedule.
     */
    public static void editUserChallenge(Integer existingId, String name, Integer point, String child, String description, boolean recurring, int day, int date) {
        Realm realm = getInstance();

        realm.beginTransaction();
        UserChallenge challenge = realm.where(UserChallenge.class).equalTo("id", existingId).findFirst();

        if (challenge != null) {
            challenge.setName(name);
            challenge.setPoint(point);
            challenge.setDescription(description);
            challenge.setChild(child);
            challenge.setRecurring(recurring);
            challenge.setDayOfWeek(day);
            challenge.setDayOfMonth(date);
        }

        realm.commitTransaction();
    }

    //Challenge

    public static void challengeAccomplished(Integer id) {
        // Marks the instance done and stamps the time used by getChallengeCount; an unknown id
        // changes nothing.
        Realm realm = getInstance();

        Challenge challenge = realm.where(Challenge.class).equalTo("id", id).findFirst();

        realm.beginTransaction();
            if (challenge != null) {
                challenge.setAccomplished(true);
                challenge.setAccomplishedTime(Calendar.getInstance().getTime());
            }
        realm.commitTransaction();
    }

    /**
     * Only when the newest instance of this user challenge has expired is it unflagged and the
     * next one created. Nothing is created if no instance exists, or if the newest has no expiry
     * date.
     */
    public static void changeLatest(UserChallenge userChallenge, String child, Calendar calendar) {
        Realm realm = getInstance();
        // The highest id is the newest instance, since ids are assigned as the maximum plus one.
        Challenge challenge = realm.where(Challenge.class).equalTo("userChallengeId", userChallenge.getId()).sort("id", Sort.DESCENDING).findFirst();

        if ((challenge != null) && challenge.getExpiryDate() != null && Calendar.getInstance().getTime().after(challenge.getExpiryDate())) {
            realm.beginTransaction();
                challenge.setLatest(false);
            realm.commitTransaction();

            addChallenge(userChallenge, child,calendar);
        }
    }

    /**
     * Creates one challenge instance for the user challenge and sets its expiry from the given
     * calendar, which is changed in place. Non-recurring challenges get no expiry; recurring ones
     * expire at 23:59:59 on the last day of the current period.
     */
    public static void addChallenge(UserChallenge userChallenge, String child, Calendar calendar) {
        Realm realm = getInstance();

        // The time is first moved to 23:59:59.000 of the calendar's day, the exact value
        // expiringChallengeCount compares against.
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);

        // Instance ids are the current maximum plus one, 1 in an empty table.
        Number challengeId = realm.where(Challenge.class).max("id");
        challengeId = challengeId == null ? 0 : challengeId;

        realm.beginTransaction();
        Challenge challenge = realm.createObject(Challenge.class, challengeId.intValue() + 1);

        if (userChallenge.isRecurring()) {
            // Both unset means daily: the instance expires at the end of the calendar's day.
            if ((userChallenge.getDayOfMonth() == -1) && (userChallenge.getDayOfWeek() == -1)) {
                challenge.setExpiryDate(calendar.getTime());
            } else if (userChallenge.getDayOfMonth() == -1) {
                // Weekly: expiry is the end of the day before the chosen weekday. Example with
                // dayOfWeek 5: on a day where DAY_OF_WEEK is 2, diff 3 moves the calendar 2 days
                // to day 4; on a day where it is 5, diff 0 becomes 6, so expiry is six days later,
                // again a day 4.
                int diff = userChallenge.getDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK);

                if (diff > 0) {
                    calendar.add(Calendar.DATE, diff-1);
                } else {
                    diff = diff + 6;
                    calendar.add(Calendar.DATE, diff);
                }

                challenge.setExpiryDate(calendar.getTime());
            } else if (userChallenge.getDayOfWeek() == -1) {
                // Monthly: expiry is the end of the day before the chosen date. Example with
                // dayOfMonth 10: on the 15th the month advances and expiry is the 9th of next
                // month; on the 5th it is the 9th of this month.
                if (userChallenge.getDayOfMonth() <= calendar.get(Calendar.DAY_OF_MONTH)) calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, userChallenge.getDayOfMonth());
                calendar.add(Calendar.DATE, -1);

                challenge.setExpiryDate(calendar.getTime());
            }
        }

        // A recurring schedule with both a weekday and a date set matches no branch above, so its
        // instance has no expiry.
        challenge.setUserChallengeId(userChallenge.getId());
        challenge.setChild(child);
        challenge.setInterval(findInterval(userChallenge.getDayOfWeek(), userChallenge.getDayOfMonth(), userChallenge.isRecurring()));
        // Only recurring instances are flagged latest; changeLatest clears the flag when it
        // creates the next one.
        challenge.setLatest(userChallenge.isRecurring());
        challenge.setAccomplished(false);

        realm.commitTransaction();
    }

    /**
     * Maps the schedule to an interval code: non-recurring gives NOT_RECURRING, both -1 gives
     * DAILY, only the weekday unset gives MONTHLY, and any set weekday gives WEEKLY.
     */
    private static Byte findInterval(Integer day, Integer date, Boolean recurring) {
        byte interval = Constants.NOT_RECURRING;

        if (recurring) {
            if ((day == -1) && (date == -1)) {
                interval = Constants.DAILY;
            } else if (day == -1) {
                interval = Constants.MONTHLY;
            } else {
                interval = Constants.WEEKLY;
            }
        }

        return interval;
    }

    /**
     * Counts the child's unaccomplished instances that either expire after the start of today or
     * have no expiry at all.
     */
    public static long allActiveChallengeCount(String child) {
        Realm realm = getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = new Date(calendar.getTimeInMillis());

        // The group reads as (expiry after today and not accomplished) or (no expiry and not
        // accomplished).
        return realm.where(Challenge.class).equalTo("child", child).beginGroup().greaterThan("expiryDate", today).equalTo("accomplished", false).or().isNull("expiryDate").equalTo("accomplished", false).endGroup().count();
    }

    /**
     * Instances expiring tonight: exact equality works because addChallenge stores each expiry at
     * 23:59:59.000 of its day.
     */
    public static long expiringChallengeCount(String child) {
        Realm realm = getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        Date endOfDay = new Date(calendar.getTimeInMillis());

        return realm.where(Challenge.class).equalTo("child", child).equalTo("expiryDate", endOfDay).equalTo("accomplished", false).count();
    }

    /**
     * With completed true, returns the child's instances flagged latest, plus those without expiry
     * that are either not done or were done since the start of today, newest id first. With
     * completed false, returns unaccomplished instances whose expiry is before today, latest
     * expiry first.
     */
    public static RealmResults<Challenge> findChallenges(String child, boolean completed) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = new Date(calendar.getTimeInMillis());
        Realm realm = getInstance();

        if (completed) {
            // Inside the group, or() separates three alternatives: latest; no expiry and
            // accomplished after today's start; no expiry and no accomplished time.
            return realm.where(Challenge.class).equalTo("child", child).beginGroup().equalTo("latest", true).or().isNull("expiryDate").greaterThan("accomplishedTime", today).or().isNull("expiryDate").isNull("accomplishedTime").endGroup().sort("id", Sort.DESCENDING).findAll();
        } else {
            return realm.where(Challenge.class).equalTo("child", child).lessThan("expiryDate", today).equalTo("accomplished", false).sort("expiryDate", Sort.DESCENDING).findAll();
        }
    }

    /**
     * Deletes, for all children, unaccomplished instances whose expiry fell before the start of
     * today.
     */
    public static void deleteExpiredChallenges() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = new Date(calendar.getTimeInMillis());

        Realm realm = getInstance();
        RealmResults<Challenge> challenges = realm.where(Challenge.class).lessThan("expiryDate", today).equalTo("accomplished", false).findAll();

        realm.beginTransaction();
            challenges.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes the definition's challenge instances first, then the definition itself.
     */
    public static void deleteUserChallenge(int id) {
        deleteChallengeForUserChallenge(id);

        UserChallenge userChallenge;
        Realm realm = getInstance();

        userChallenge = realm.where(UserChallenge.class).equalTo("id", id).findFirst();

        realm.beginTransaction();
            if (userChallenge != null) {
                userChallenge.deleteFromRealm();
            }
        realm.commitTransaction();
    }

    private static void deleteChallengeForUserChallenge(int id) {
        Realm realm = getInstance();

        RealmResults<Challenge> challenges = realm.where(Challenge.class).equalTo("userChallengeId", id).findAll();

        realm.beginTransaction();
        for (Challenge challenge: challenges) {
            challenge.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Removes one challenge instance if it exists.
     */
    public static void removeChallenge(int id) {
        Challenge challenge;
        Realm realm = getInstance();

        challenge = realm.where(Challenge.class).equalTo("id", id).findFirst();

        realm.beginTransaction();
            if (challenge != null) {
                challenge.deleteFromRealm();
            }
        realm.commitTransaction();
    }

    /**
     * Deletes the child's missed instances, which is the same set findChallenges returns with
     * completed false.
     */
    public static void clearPendingChallenges(String childName) {
        RealmResults<Challenge> challenges = findChallenges(childName, false);

        Realm realm = getInstance();

        realm.beginTransaction();
        for (Challenge challenge: challenges) {
            challenge.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    //statistics

    public static Number getHappyPointsOfDay(String child) {
        // Sums happy and challenge points created today, from 00:00:00.000 to 23:59:59.999
        // inclusive.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = new Date(calendar.getTimeInMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date endDate = new Date(calendar.getTimeInMillis());

        return getHappyPointsForInterval(child, startDate, endDate);
    }

    /**
     * Same day range as getHappyPointsOfDay, for angry entries.
     */
    public static Number getAngryPointsOfDay(String child) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = new Date(calendar.getTimeInMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date endDate = new Date(calendar.getTimeInMillis());

        return getAngryPointsForInterval(child, startDate, endDate);
    }

    /**
     * Both bounds are inclusive; challenge entries count together with happy ones.
     */
    public static Number getHappyPointsForInterval(String child, Date startDate, Date endDate) {
        Realm realm = getInstance();

        return realm.where(Points.class).in("type", new String[] {"happy", "challenge"}).equalTo("name", child).greaterThanOrEqualTo("createdAt", startDate).lessThanOrEqualTo("createdAt", endDate).sum("point");
    }

    public static Number getAngryPointsForInterval(String child, Date startDate, Date endDate) {
        Realm realm = getInstance();

        return realm.where(Points.class).equalTo("type", "angry").equalTo("name", child).greaterThanOrEqualTo("createdAt", startDate).lessThanOrEqualTo("createdAt", endDate).sum("point");    }

    /**
     * Counts accomplished instances of one interval type whose accomplished time lies within the
     * inclusive range.
     */
    public static long getChallengeCount(String child, byte interval, Date startDate, Date endDate) {
        Realm realm = getInstance();

        return realm.where(Challenge.class).equalTo("accomplished", true).equalTo("interval", interval).equalTo("child", child).greaterThanOrEqualTo("accomplishedTime", startDate).lessThanOrEqualTo("accomplishedTime", endDate).count();
    }

    /**
     * Counts wishes redeemed within the inclusive range, using the time set by wishRedeemed.
     */
    public static long getRedeemCount(String child, Date startDate, Date endDate) {
        Realm realm = getInstance();

        return realm.where(Wish.class).equalTo("redeemed", true).equalTo("child", child).greaterThanOrEqualTo("redeemTime", startDate).lessThanOrEqualTo("redeemTime", endDate).count();
    }

    /**
     * Counts instances whose interval is Constants.NA, the set migrateAllNAChallenges rewrites.
     */
    public static long checkForNAChallenges() {
        Realm realm = getInstance();

        return realm.where(Challenge.class).equalTo("interval", Constants.NA).count();    }

    public static RealmResults<Challenge> findAllNAChallenges() {
        Realm realm = getInstance();

        return realm.where(Challenge.class).equalTo("interval", Constants.NA).findAll();
    }

    /**
     * Gives each NA instance the interval its user challenge's schedule produces, treating every
     * one as recurring.
     */
    public static void migrateAllNAChallenges() {
        Realm realm = getInstance();

        List<Challenge> challenges = findAllNAChallenges();

        realm.beginTransaction();
            for (Challenge challenge: challenges) {
                // The lookup runs inside the open transaction on the same thread's Realm.
                UserChallenge userChallenge = Database.getUserChallenge(challenge.getUserChallengeId());

                challenge.setInterval(findInterval(userChallenge.getDayOfWeek(), userChallenge.getDayOfMonth(), true));
            }
        realm.commitTransaction();

    }

    /**
     * Keeps a single BackupInfo row, creating it on the first call and overwriting day and year
     * afterwards.
     */
    public static void storeDate(int day, int year) {
        Realm realm = getInstance();
        BackupInfo info = realm.where(BackupInfo.class).findFirst();

        realm.beginTransaction();

        if (info == null)   info = realm.createObject(BackupInfo.class);

        info.setDay(day);
        info.setYear(year);

        realm.commitTransaction();
    }

    /**
     * Returns {day, year} from the stored row, or {0, 0} when storeDate has never run.
     */
    public static int[] getDate() {
        Realm realm = getInstance();
        BackupInfo info = realm.where(BackupInfo.class).findFirst();
        int[] date = new int[2];

        if (info == null) {
            date[0] = 0;
            date[1] = 0;
        } else {
            date[0] = info.getDay();
            date[1] = info.getYear();
        }

        return  date;
    }
}
