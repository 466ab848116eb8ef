// Stand-in for the vendor system's com.hihonor.android.os.storage.StorageVolumeEx: the mount path of an
// android.os.storage.StorageVolume.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public class StorageVolumeEx {
    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
