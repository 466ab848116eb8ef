/*
 * Column names, path segments and content URIs for a provider under AUTHORITY, grouped by table
 * (capability, own profile info and peer presence), plus numeric peer-type constants and a
 * broadcast permission name. Each nested table class builds its CONTENT_URI from AUTHORITY during
 * its own static initialisation. Reassigning AUTHORITY afterwards therefore doesn't change a URI
 * that has already been built.
 */
package com.hihonor.rcs.contact;

import android.net.Uri;

public class ContactConsts {
    /**
     * Not final, so it can be reassigned. Each nested class copies its current value once, when
     * that class first initialises.
     */
    public static String AUTHORITY = "org.gsma.joyn.contact";

    public static final String PERMISSION_RCS_BROADCAST = "com.hihonor.rcs.RCS_BROADCASTER";

    /**
     * Capability column names. The stored strings don't always match the constant names, for
     * example IS_SUPPORT_AS maps to bIsSuptAc, so refer to columns through these constants.
     */
    public static class Capability {
        public static final String PATH_CAPABILITY = "capability";

        public static final String ID = "_id";

        public static final String IS_SUPPORT_FT = "bIsSuptFt";

        public static final String IS_SUPPORT_IS = "bIsSuptIs";

        public static final String IS_SUPPORT_VS = "bIsSuptVs";

        public static final String IS_SUPPPORT_IM = "bIsSuptIm";

        public static final String IS_SUPPORT_CS = "bIsSuptCs";

        public static final String IS_SUPPORT_PS = "bIsSuptPs";

        public static final String IS_SUPPORT_SMS = "bIsSuptSms";
        
        public static final String IS_SUPPORT_LS = "bIsSuptLs";

        public static final String IS_SUPPORT_MT = "bIsSuptMt";
        
        public static final String IS_SUPPORT_SP = "bIsSuptSp";

        public static final String IS_SUPPORT_FT_VIA_HTTP = "bIsSuptFTvHTTP";

        public static final String IS_SUPPORT_VC = "bIsSuptVc";

        public static final String IS_SUPPORT_SHARE_SKETCH = "bIsSuptShSketch";

        public static final String IS_SUPPORT_SHARE_MAP = "bIsSuptShMap";

        public static final String RCS_TYPE = "iRCSType";

        public static final String STATUS = "iActiveStatus";

        public static final String LAST_CHECK_TIME = "iLastCheckTime";
        
        public static final String IS_SUPPORT_NAB = "bIsSuptNab";

        public static final String IS_SUPPORT_AS = "bIsSuptAc";
        
        public static final String IS_SUPPORT_DP = "bIsSuptDp";
        
        public static final String IS_SUPPORT_POSTCALL = "bIsSuptPostCall";
        
        public static final String IS_SUPPORT_PRECALL = "bIsSuptPreCall";
        
        public static final String IS_SUPPORT_BARCYCLE = "bIsSuptBarCycle";

        public static final String SIP_NUMBER = "sip_number";

        public static final String NUMBER_SUFFIX = "only_number";

        /**
         * Each table class repeats this private base URI and then appends its own path segment.
         */
        private static final Uri URI = Uri.parse("content://" + AUTHORITY);

        /**
         * Built as the content scheme plus AUTHORITY, followed by the capability path segment.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(URI, PATH_CAPABILITY);
    }

    /**
     * Columns for the user's own profile; several share names and strings with Presence, such as
     * SIP_NUMBER, NOTE and the icon columns.
     */
    public static class MyInfo {

        public static final String PATH_MYINFO = "myinfo";

        public static final String ID = "_id";

        public static final String SIP_NUMBER = "sip_number";

        public static final String NOTE = "note";

        public static final String STATUS = "status";

        public static final String NICK_NAME = "nickName";

        public static final String HOME_PAGE = "homePage";

        public static final String SOCIAL_NETWORK = "socialNetwork";

        public static final String ICON_PATH = "iconPath";

        public static final String ICON_ETAG = "iconEtag";

        public static final String HDICON_PATH = "HDIconPath";

        public static final String HDICON_ETAG = "HDIconEtag";

        private static final Uri URI = Uri.parse("content://" + AUTHORITY);

        public static final Uri CONTENT_URI = Uri.withAppendedPath(URI, PATH_MYINFO);
    }

    /**
     * Declared as long, so comparisons against int fields widen the int side.
     */
    public static final class PresPeerType {
        public static final long TYPE_UNKNWON = 0L;

        public static final long TYPE_ACTIVE = 1L;

        public static final long TYPE_PASSIVE = 2L;

        public static final long TYPE_INDIRECT = 3L;

        public static final long TYPE_DOUBLE = 4L;
    }

    /**
     * Peer presence columns; NUMBER_SUFFIX uses the same only_number string as the capability
     * table.
     */
    public static class Presence {
        public static final String PATH_PRESENCE = "presence";

        public static final String ID = "_id";

        public static final String SIP_NUMBER = "sip_number";

        public static final String NICK_NAME = "nickName";

        public static final String HOME_PAGE = "homePage";

        public static final String SOCIAL_NETWORK = "socialNetwork";

        public static final String ICON_PATH = "iconPath";

        public static final String ICON_ETAG = "iconEtag";

        public static final String HDICON_PATH = "HDIconPath";

        public static final String HDICON_ETAG = "HDIconEtag";
        
        public static final String NOTE = "note";
        
        public static final String NOTE_NAME = "noteName";

        public static final String NUMBER_SUFFIX = "only_number";

        public static final String GROUP = "sGroup";

        public static final String RELATION = "relation";

        public static final String IS_AUTO_DISCOVERED = "autoDiscoveryFlag";

        public static final String DEVICE_TYPE = "ideviceType";

        public static final String USER_TYPE = "userType";

        public static final String READ = "bRead";

        private static final Uri URI = Uri.parse("content://" + AUTHORITY);

        public static final Uri CONTENT_URI = Uri.withAppendedPath(URI, PATH_PRESENCE);
    }
}
