package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ServiceData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a Cloud Storage object (small working replacement): a file in the bucket folder.
 */
public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /**
     * Fails when the file is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        // The task is already complete when returned, unlike Firebase, which does the work in the
        // background, and failures come as plain IOException rather than StorageException.
        try {
            if (file.length() > maxDownloadSizeBytes) throw new IOException("Object is larger than " + maxDownloadSizeBytes);
            source.setResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> putBytes(byte[] bytes) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            if (!ServiceData.reachable()) throw new IOException("Storage is out of reach");
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), bytes);
            source.setResult(null);
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
