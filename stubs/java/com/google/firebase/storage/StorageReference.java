// Stand-in for Firebase Storage's StorageReference: a path inside the storage, which is the folder
// named by system property "firebase.storage.dir" (default <java.io.tmpdir>/bazar-storage).
// putBytes writes the bytes to the file at that path; getDownloadUrl gives the file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference nested under this one, e.g. root.child("Pictures").child("a.jpg") = Pictures/a.jpg. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Writes the bytes to this reference's file; the task succeeds once written, fails on IOException. */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /** The file:// Uri of the stored file, or a failed task when nothing is stored there. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        String root = System.getProperty("firebase.storage.dir");
        File rootDir = root != null ? new File(root)
                : new File(System.getProperty("java.io.tmpdir"), "bazar-storage");
        return new File(rootDir, path);
    }
}
