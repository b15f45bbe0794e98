/*
 * Callback for a lookup that yields one Google Drive file or reports failure.
 */
package com.sellarel.sellarel.listeners;

import com.google.api.services.drive.model.File;

public interface BackupListener {
    void onFileReceived(File file);

    void onFailedToReceive();
}
