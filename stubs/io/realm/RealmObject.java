// Stand-in for Realm: base class of the models; a stored object knows its Realm.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("Object is not stored in a Realm");
        realm.remove(this);
    }
}
