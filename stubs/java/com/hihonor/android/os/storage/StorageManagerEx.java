// Stand-in for the vendor system's com.hihonor.android.os.storage.StorageManagerEx: the volume list of
// android.os.storage.StorageManager.
package com.hihonor.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        if (storageManager == null) {
            return new StorageVolume[0];
        }
        return storageManager.getVolumeList();
    }
}
