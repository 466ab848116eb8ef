/*
 * Exposes native HTTP digest and BSF authentication calls through static wrappers that forward
 * arguments unchanged and return the native result. HttpAuthInfo carries the digest inputs and
 * starts with every string empty and the password a zero-length array, so no field is null unless
 * set that way.
 */
package com.hihonor.sci;

public class SciHttpAuth {
    /**
     * Fields are public and mutable, so the caller fills them in before passing the object to
     * calculateHttpDigestRespNative.
     */
    public static class HttpAuthInfo {
        public byte   method;
        public String username;
        public byte[] password;
        public String realm;
        public String uri;
        public String qop;
        public String nonce;
        public String nc;
        public String cnonce;
        public String body;

        public HttpAuthInfo() {
            username = "";
            password = new byte[0];
            realm = "";
            // Defaults to 0x01, the only preset non-empty value.
            method = 0x01;
            uri = "";
            qop = "";
            nonce = "";
            nc = "";
            cnonce = "";
            body = "";
        }

        @Override
        public String toString() {
            // Masks the password as *** but prints nonce, cnonce and body in full.
            return "HttpAuthInfo: username[" + username + "] password[***"
                    + "] realm[" + realm + "] method[" + method + "] uri[" + uri + "] qop[" + qop
                    + "] nonce[" + nonce + "] nc[" + nc + "] cnonce[" + cnonce + "] body[" + body
                    + "]"; //NOSONAR
        }
    }

    public static String calculateHttpDigestRespNative(HttpAuthInfo info) {
        return SciHttpAuth.calculateHttpDigestResp(info);
    }

    private static native String calculateHttpDigestResp(HttpAuthInfo info);

    /**
     * The BSF request id is passed as a long named http, while clsId stays an int.
     */
    public static int continueBsfWithAuthNative(int clsId, byte[] rand, byte[] autn, long http) {
        return SciHttpAuth.continueBsfWithAuth(clsId, rand, autn, http);
    }

    private static native int continueBsfWithAuth(
        int clsId, byte[] rand, byte[] autn, long http);

    /**
     * Here autn is a String, not the byte array used for BSF.
     */
    public static int continueHttpsServiceNative(int clsId, String autn, byte[] body, long requestId) {
        return SciHttpAuth.continueHttpsService(clsId, autn, body, requestId);
    }

    private static native int continueHttpsService(
        int clsId, String autn, byte[] body, long requestId);

    public static int initNative() {
        return SciHttpAuth.init();
    }

    private static native int init();

    public static int startBsfAuthRequestNative() {
        return SciHttpAuth.startBsfAuthRequest();
    }

    private static native int startBsfAuthRequest();
}
