package com.sellarel.sellarel;

import android.content.Context;
import android.graphics.Bitmap;

import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Preferences;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared set-up for the tests: a photo file, stored children and the pro state. */
public class TestData {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a small JPEG into the cache folder and returns its path. */
    public static String photo() throws IOException {
        File file = new File(context().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    public static void addChildren(String... names) throws IOException {
        for (String name : names) Database.addChild(photo(), name);
    }

    /** Takes a stored child's photo away, as children from an older store have none. */
    public static void dropPhoto(String name) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(3).build());
        realm.executeTransaction(r -> Database.getChild(name).setImage(null));
        realm.close();
    }

    /** Sets the pro state from the tests, as a finished purchase would. */
    public static void setPro(boolean pro) {
        Preferences.setProPurchaseState(context(), pro);
    }

    public static void setPin(String pin) {
        Preferences.setLockEnabled(context(), true);
        Preferences.setLockPin(context(), pin);
    }
}
