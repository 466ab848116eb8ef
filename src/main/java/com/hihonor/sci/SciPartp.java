/*
 * Exposes native participant-list operations to Java as static methods. lstCreate is itself
 * declared public native, and every other public method ends in Native and does one thing: it
 * calls its private native twin with the same arguments and returns that result unchanged. Lists,
 * participants and group list sets travel as long values that Java never inspects. The code only
 * carries these longs from one call to the next.
 */
package com.hihonor.sci;

public class SciPartp {

    public static native long lstCreate();

    private static native long lstCreateWithType(int opt);
    /**
     * opt reaches native code with no range check, so the Java side accepts any int.
     */
    public static long lstCreateWithTypeNative(int opt)
    {
        return lstCreateWithType(opt);
    }

    private static native int lstDelete(long partpLst);
    /**
     * partpLst is not checked, so a zero value goes straight to native code.
     */
    public static int lstDeleteNative(long partpLst)
    {
        return lstDelete(partpLst);
    }  

    private static native long lstClone(long partpLst);
    public static long lstCloneNative(long partpLst)
    {
        return lstClone(partpLst);
    }

    private static native long lstAddPartp(long partpLst, String partpUri, String name);
    public static long lstAddPartpNative(long partpLst, String partpUri, String name)
    {
        return lstAddPartp(partpLst, partpUri, name);
    }

    private static native int lstRmvPartp(long partpLst, long partp);
    public static int lstRmvPartpNative(long partpLst, long partp)
    {
        return lstRmvPartp(partpLst, partp);
    }

    private static native int lstGetSize(long partpLst);
    public static int lstGetSizeNative(long partpLst)
    {
        return lstGetSize(partpLst);
    }

    private static native long lstFindPartp(long partpLst, String partpUri);
    public static long lstFindPartpNative(long partpLst, String partpUri)
    {
        return lstFindPartp(partpLst, partpUri);
    }

    private static native int setWithPartpLst(long partpLst, boolean isInclude);
    public static int setWithPartpLstNative(long partpLst, boolean isInclude)
    {
        return setWithPartpLst(partpLst, isInclude);
    }

    private static native long lstGetPartp(long partpLst, int count, String[] name);
    /**
     * name is passed by reference, so the caller sees any element the native side writes after the
     * call returns; count is forwarded without a check against the array's length.
     */
    public static long lstGetPartpNative(long partpLst, int count, String[] name)
    {
        return lstGetPartp(partpLst, count, name);
    }

    private static native int lstGrpDelete(long grpPartpLst);
    public static int lstGrpDeleteNative(long grpPartpLst)
    {
        return lstGrpDelete(grpPartpLst);
    }

    private static native int lstGetGrpListSize(long grpLstSet);
    public static int lstGetGrpListSizeNative(long grpLstSet)
    {
        return lstGetGrpListSize(grpLstSet);
    }

    private static native long lstGetGrpInfo(long grpLstSet, int count, String[] grpLstId);
    public static long lstGetGrpInfoNative(long grpLstSet, int count, String[] grpLstId)
    {
        // grpLstId works like name in lstGetPartpNative: native code may fill its elements for the
        // caller to read, and count is forwarded unchecked.
        return lstGetGrpInfo(grpLstSet, count, grpLstId);
    }
}
