package app.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciHttpAuth;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * This class is used to perform digest (or basic) http auth.
 */
public class HttpDigestAuth {
    public static final Logger LOG = Logger.getLogger("HTTP_HttpDigest");

    /**
     * Counts requests sent with the current nonce. It is sent as the nc value in eight hex digits,
     * so the first request on a fresh nonce carries 00000001.
     */
    public int nonceCount = 0;


    public String algorithm = "MD5";


    public String realm = null;


    public String opaque = null;


    public String nonce = null;


    /**
     * Last nonce parsed from the server challenge. The nonce field holds the one in use, and
     * updateNonceCount copies this value over it.
     */
    public String serverNonce = null;


    public String qop = null;


    public String cnonce = null;


    public boolean isDigest = true;


    public boolean isBasic = false;

    /**
     * Generate authenticated auth header for next request.
     *
     * @param impi auth username
     * @param ks auth password
     * @param method http method
     * @param uri http url, could be null or path
     * @param entityBody if body is null could be pass null.
     * @return null if failed to generate auth header
     */
    public String generateAuthHeader(String impi, byte[] ks, String method, String uri,
            String entityBody) {
        // Basic is checked before digest. parseWwwAuthenticate sets the two flags from the header
        // prefix, so at most one is true, and when neither is set no header is produced.
        if (isBasic) {
            LOG.debug("Is basic auth.");
            return basicAuthHeader(impi, ks);
        }

        if (!isDigest) {
            LOG.debug("Is not digest auth, not supported.");
            return null;
        }

        if (!isParamsValid()) {
            LOG.debug("Http digest param invalid.");
            return null;
        }

        String digestUri = uri;
        // A null or empty uri is sent and hashed as the root path.
        if (TextUtils.isEmpty(uri)) {
            digestUri = "/";
        }

        // Must run before the header is built. It installs serverNonce as nonce and advances the
        // count, and both the nc field and calculateDigestResponse read the count afterwards, so
        // they carry the same value.
        updateNonceCount(true);

        StringBuilder authHeader = new StringBuilder();
        // username="[impi]",realm="[realm]",nonce="[nonce]",
        // uri="[digest-uri]",algorithm=[algorithm],cnonce="[cnonce]",
        // nc=[nc],opaque="[opaque]",qop=[qop],
        // response="[digest-response]"
        authHeader.append("Digest ");
        authHeader.append("username=\"").append(impi).append("\",");
        authHeader.append("realm=\"").append(realm).append("\",");
        authHeader.append("nonce=\"").append(nonce).append("\",");
        authHeader.append("uri=\"").append(digestUri).append("\",");
        authHeader.append("algorithm=").append(algorithm).append(",");
        authHeader.append("cnonce=\"").append(cnonce).append("\",");
        authHeader.append("nc=").append(formatNonceCount());
        if (!TextUtils.isEmpty(opaque)) {
            authHeader.append(",opaque=\"").append(opaque).append("\"");
        }

        // The offered list is narrowed to one value, preferring auth, then auth-int, then the
        // first entry. The qop field is overwritten, so calculateDigestResponse and later calls
        // see the narrowed value. Entries are not trimmed: "auth-int, auth" yields auth-int
        // because " auth" does not match.
        if (!TextUtils.isEmpty(qop)) {
            String[] qops = qop.split(",");
            String firstQop = "";
            if (qops.length > 0) {
                firstQop = qops[0];
            }

            boolean isAuth = false;
            boolean isAuthInt = false;
            for (String currentQop : qops) {
                if ("auth".equalsIgnoreCase(currentQop)) {
                    isAuth = true;
                } else if ("auth-int".equalsIgnoreCase(currentQop)) {
                    isAuthInt = true;
                }
            }
            if (isAuth) {
                qop = "auth";
            } else if (isAuthInt) {
                qop = "auth-int";
            } else {
                if (!TextUtils.isEmpty(firstQop)) {
                    qop = firstQop;
                }
            }
            authHeader.append(",qop=").append(qop);
        }

        // Computed after qop is narrowed and with the defaulted uri, so the digest matches the
        // header fields.
        String response = calculateDigestResponse(impi, ks, method, digestUri, entityBody);
        authHeader.append(",response=\"").append(response).append("\"");

        LOG.debug("generateAuthenticatedHeader succeed with digest response[" + response + "].");
        return authHeader.toString();
    }

    public final String basicAuthHeader(String impi, byte[] ks) {
        String basicHeader = null;
        // A null or empty ks gives an empty password, so the encoded text is the username followed
        // by a colon.
        String password = "";

        if (ks != null && ks.length > 0) {
            try {
                password = new String(ks, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LOG.warn("Password convert to string failed.");
            }
        }

        try {
            // NO_WRAP keeps the encoded value on one line, as a header value requires.
            basicHeader = Base64.encodeToString((impi + ":" + password).getBytes("utf-8"),
                    Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            LOG.warn("Basic auth failed.");
        }

        if (TextUtils.isEmpty(basicHeader)) {
            return null;
        }

        return "Basic ".concat(basicHeader);
    }

    /**
     * Format current nonce count to auth header.
     *
     * @return formated nonce count
     */
    public final String formatNonceCount() {
        String currentNonceCount = Integer.toHexString(nonceCount);
        if (currentNonceCount.length() > 8) {
            // should not be occurred while reuse the nonce count
            nonceCount = 1;
            currentNonceCount = "1";
        }

        // Left-pads to eight hex digits; a count of 26 becomes 0000001a.
        while (currentNonceCount.length() < 8) {
            currentNonceCount = "0".concat(currentNonceCount);
        }

        return currentNonceCount;
    }

    /**
     * Get the https authorization header's gbaType, the returned gbaType should be the enum of
     * {@link KsNaf.GbaType#NONE}, {@link KsNaf.GbaType#GBA_U} or {@link KsNaf.GbaType#GBA_ME}.
     *
     * @return gbaType of current https authorization header.
     */
    public KsNaf.GbaType getGbaType() {
        KsNaf.GbaType gbaType = KsNaf.GbaType.NONE;
        if (!isDigest || TextUtils.isEmpty(realm)) {
            return gbaType;
        }

        // The uicc prefix is tested first because it also starts with the plain bootstrapping
        // prefix, which would otherwise classify it as GBA_ME.
        if (realm.startsWith("3GPP-bootstrapping-uicc")) {
            gbaType = KsNaf.GbaType.GBA_U;
        } else if (realm.startsWith("3GPP-bootstrapping")) {
            gbaType = KsNaf.GbaType.GBA_ME;
        }

        return gbaType;
    }

    /**
     * Get the param's value from the given header.
     *
     * @param header header to get param value
     * @param param param name to get
     * @return null if not found param value or something wrong
     */
    public final String extractParam(String header, String param) {
        if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(param)) {
            String value = null;
            // The search runs on lowercased copies so parameter names match in any case, while the
            // value is cut from the original header to keep its case.
            String headerTemp = header.toLowerCase(Locale.getDefault());
            String paramTemp = param.toLowerCase(Locale.getDefault());
            String matchParam = paramTemp + "=\"";
            int paramValuePos = headerTemp.indexOf(matchParam);
            if (paramValuePos != -1) {
                // Skips the name and the =" after it. For realm="ims" the value starts after the
                // opening quote and ends at the closing one, or at the end of the header when
                // there is no closing quote.
                int startPos = paramValuePos + param.length() + 2;
                int endPos = header.indexOf("\"", startPos);
                if (endPos == -1) {
                    endPos = header.length();
                }
                value = header.substring(startPos, endPos);
            } else {
                // Unquoted form such as algorithm=MD5, ending at the next comma or the end of the
                // header.
                String matchNoQuotedParam = paramTemp + "=";
                int noQuotedParamPos = headerTemp.indexOf(matchNoQuotedParam);
                if (noQuotedParamPos != -1) {
                    int startPos = noQuotedParamPos + param.length() + 1;
                    int endPos = header.indexOf(",", startPos);
                    if (endPos == -1) {
                        endPos = header.length();
                    }
                    value = header.substring(startPos, endPos);
                }
            }

            LOG.debug("getValue for " + param + "[" + value + "]");
            return value;
        }

        LOG.debug("Param invalid, can not get the value.");
        return null;
    }

    /**
     * Check auth method is basic or not.
     *
     * @return true is basic auth, otherwise return false
     */
    public boolean isBasic() {
        return isBasic;
    }

    /**
     * Check auth header is gba or not.
     *
     * @return true if is gba auth, otherwise return false
     */
    public boolean isGbaBootstrap() {
        if (!isDigest || TextUtils.isEmpty(realm)) {
            return false;
        }

        return realm.startsWith("3GPP-bootstrapping");
    }

    /**
     * Check if digest params valid
     *
     * @return true is valid, otherwise return false
     */
    public final boolean isParamsValid() {
        // Checks serverNonce rather than nonce, since nonce is only filled from serverNonce later
        // in updateNonceCount.
        return !TextUtils.isEmpty(realm) && !TextUtils.isEmpty(serverNonce)
                && !TextUtils.isEmpty(algorithm) && !TextUtils.isEmpty(cnonce);
    }

    /**
     * Calculate http digest response with the auth info.
     *
     * @param impi auth username
     * @param ks auth password
     * @param method http method
     * @param uri http request uri
     * @param body http request body
     * @return calculated digest response
     */
    public final String calculateDigestResponse(String impi, byte[] ks, String method, String uri,
            String body) {
        SciHttpAuth.HttpAuthInfo httpAuthInfo = new SciHttpAuth.HttpAuthInfo();
        httpAuthInfo.body = body;
        httpAuthInfo.cnonce = cnonce;
        // Empty or unknown method names map to the GET code.
        httpAuthInfo.method = (byte) HttpMethod.codeOf(method);
        httpAuthInfo.nonce = nonce;
        // The native call always receives a non-null password array, which is a copy of ks when
        // one is given.
        if (ks == null) {
            httpAuthInfo.password = new byte[0];
        } else {
            httpAuthInfo.password = ks.clone();
        }
        httpAuthInfo.qop = qop;
        if ("auth-int".equals(qop)) {
            httpAuthInfo.body = body;
        }
        httpAuthInfo.uri = uri;
        httpAuthInfo.realm = realm;
        // Reads the count already advanced in generateAuthHeader, so it equals the nc in the
        // header.
        httpAuthInfo.nc = formatNonceCount();
        httpAuthInfo.username = impi;
        return SciHttpAuth.calculateHttpDigestRespNative(httpAuthInfo);
    }

    /**
     * Parse WWW-Authenticate header.
     *
     * @param wwwAuthenticate www-authenticate header
     * @return false if parse failed, otherwise return true
     */
    public boolean parseWwwAuthenticate(String wwwAuthenticate) {
        if (TextUtils.isEmpty(wwwAuthenticate)) {
            LOG.debug("www auth header is empty.");
            return false;
        }

        // Only an exact, case-sensitive "Basic " or "Digest " prefix sets a flag. Any other scheme
        // leaves both flags false and still returns true.
        isBasic = wwwAuthenticate.startsWith("Basic ");

        isDigest = wwwAuthenticate.startsWith("Digest ");
        if (!isDigest) {
            LOG.debug("www auth is not using digest.");
            return true;
        }

        // Values from an earlier challenge are replaced even when absent here. The exception is
        // algorithm, which keeps its previous value, MD5 at first.
        realm = extractParam(wwwAuthenticate, "realm");
        serverNonce = extractParam(wwwAuthenticate, "nonce");
        String algorithm = extractParam(wwwAuthenticate, "algorithm");
        if (!TextUtils.isEmpty(algorithm)) {
            this.algorithm = algorithm;
        }
        qop = extractParam(wwwAuthenticate, "qop");
        opaque = extractParam(wwwAuthenticate, "opaque");
        // A fresh cnonce is derived from the clock on every digest challenge.
        cnonce = Long.toString(System.currentTimeMillis());

        return true;
    }

    /**
     * Reset nonce count.
     */
    public void resetNonceCount() {
        nonceCount = 0;
    }

    /**
     * Update nonce count.
     *
     * @param add if true, nouceCount will add one
     */
    public final void updateNonceCount(boolean add) {
        // A changed or empty server nonce replaces the current one, and the count restarts at 1
        // whether or not add is set.
        if (TextUtils.isEmpty(serverNonce) || !serverNonce.equals(nonce)) {
            nonceCount = 1;
            nonce = serverNonce;
        } else {
            nonceCount++;
        }
    }

    public enum HttpMethod {
        /**
         * Method key for option.
         */
        HTTP_OPTIONS("OPTIONS", 0),

        /**
         * Method key for get.
         */
        HTTP_GET("GET", 1),

        /**
         * Method key for head.
         */
        HTTP_HEAD("HEAD", 2),

        /**
         * Method key for post.
         */
        HTTP_POST("POST", 3),

        /**
         * Method key for put.
         */
        HTTP_PUT("PUT", 4),

        /**
         * Method key for delete.
         */
        HTTP_DELETE("DELETE", 5),

        /**
         * Method key for trace.
         */
        HTTP_TRACE("TRACE", 6),

        /**
         * Method key for connect
         */
        HTTP_CONNECT("CONNECT", 7);

        public String methodName;

        public int code;

        HttpMethod(String methodName, int code) {
            this.methodName = methodName;
            this.code = code;
        }

        /**
         * Return the code of the given method
         *
         * @param methodName the name of method
         * @return the code of method
         */
        public static int codeOf(String methodName) {
            // Empty or unmatched names fall back to GET. Matching ignores case.
            int methodCode = HTTP_GET.code;
            if (TextUtils.isEmpty(methodName)) {
                return methodCode;
            }

            HttpMethod[] httpMethods = values();
            for (HttpMethod httpMethod : httpMethods) {
                if (methodName.equalsIgnoreCase(httpMethod.methodName)) {
                    methodCode = httpMethod.code;
                    break;
                }
            }

            return methodCode;
        }

    }
}
