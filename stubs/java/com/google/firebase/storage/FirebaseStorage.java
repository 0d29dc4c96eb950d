// Stand-in for Firebase Storage (com.google.firebase.storage): FirebaseStorage hands out the root
// StorageReference of a storage kept as plain files in a folder on this machine (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage (empty path). */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
