package com.hihonor.sci;

/**
 * SciVcard Call the JNI accessor function for vcard creation, destruction, and
 * information access.
 *
 */
public class SciVcard {

    /**
     * Key strings for setInfoNative and getInfoNative. According to the native docs, a key names a
     * telephone entry or a name part.
     */
    public static final String VCARD_CELL_TEL   = "CELL";
    public static final String VCARD_WORK_TEL   = "WORK";
    public static final String VCARD_HOME_TEL   = "HOME";

    public static final String VCARD_FAMILYNAME = "FAMILYNAME";
    public static final String VCARD_MIDDLENAME = "MIDDLENAME";
    public static final String VCARD_FIRSTNAME  = "FIRSTNAME";

    /**
     * Values for the type argument of setInfoNative and getInfoNative. The range runs from 0 to 3,
     * with 3 marking an invalid item.
     */
    public static final int VCARD_ITEM_NAME     = 0;
    public static final int VCARD_ITEM_FULLNAME = 1;
    public static final int VCARD_ITEM_TEL      = 2;
    public static final int VCARD_ITEM_INVALID  = 3;

    public SciVcard() {

    }

    /**
     * The handle comes back through the caller-supplied phandle array. Release it with
     * deleteNative once done.
     */
    public static int createNative(long[] phandle) {
        return create(phandle);
    }

    public static int deleteNative(long phandle) {
        return delete(phandle);
    }

    /**
     * A null path returns 1 without reaching native code.
     */
    public static int loadFileNative(long[] phandle, String path) {
        if (path == null) {
            return 1;
        }
        return loadFile(phandle, path);
    }

    public static int saveFileNative(long handle, String path) {
        if (path == null) {
            return 1;
        }
        return saveFile(handle, path);
    }

    /**
     * Both key and to are required. If either is null, the wrapper returns 1 before the native
     * call.
     */
    public static int setInfoNative(long handle, int type, String key, String to) {
        if (key == null || to == null)
            return 1;

        return setInfo(handle, type, key, to);
    }

    /**
     * The return type is String, so a null key yields null here instead of an error code.
     */
    public static String getInfoNative(long handle, int type, String key) {
        if (key == null) {
            return null;
        }

        return getInfo(handle, type, key);
    }

    /**
     * Create a vcard handle
     * 
     * @param phandle
     *            return vcard handle
     */
    private static native int create(long[] phandle);

    /**
     * Destroy a vcard handle
     * 
     * @param handle
     *            vcard handle
     */
    private static native int delete(long handle);

    /**
     * Load the vcard from a vcard file
     * 
     * @param phandle
     *            return vcard handle
     * @param path
     *            vcard file path
     */
    private static native int loadFile(long[] phandle, String path);

    /**
     * Save the vcard in vcard format to a specified path file file
     * 
     * @param handle
     *            vcard handle
     * @param path
     *            path to the file to be saved
     */
    private static native int saveFile(long handle, String path);

    /**
     * Sets the entry information of the specified type of vcard
     * 
     * @param handle
     *            vcard handle
     * @param type
     *            type of vcard information to set
     * @param key
     *            name of the type of vcard information to be set, which can be
     *            a name or a telephone
     * @param to
     *            value of the type vcard item to be set
     */
    private static native int setInfo(long handle, int type, String key, String to);

    /**
     * Get the entry information of the specified type of vcard
     * 
     * @param handle
     *            vcard handle
     * @param type
     *            type vcard information to be retrieved
     * @param key
     *            name of the type of vcard information to be retrieved, which
     *            can be a name or a telephone number
     */
    private static native String getInfo(long handle, int type, String key);

}
