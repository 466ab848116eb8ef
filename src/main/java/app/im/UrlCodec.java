package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.utils.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {

    /**
     * Logger.
     */
    public static Logger logger = Logger.getLogger(UrlCodec.class.getName());

    /**
     * 解码
     *
     * @param str str
     * @return decoded string, or the input if it cannot be decoded
     */
    public static String urlDecode(String str) {
        // Null and empty input come back as given, and a failed decode also returns the input
        // unchanged.
        String decode = str;
        if (TextUtils.isEmpty(decode)) {
            return decode;
        }
        try {
            // A stray or truncated "%" escape throws IllegalArgumentException, and "+" decodes to
            // a space.
            decode = URLDecoder.decode(decode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("urlDecode error!");
        } catch (IllegalArgumentException e) {
            logger.error("urlDecode string is illegal!");
        }
        return decode;
    }

    /**
     * 编码
     *
     * @param str
     *            str
     * @return encoded string, or the input if it cannot be encoded
     */
    public static String urlEncode(String str) {
        String encode = str;
        if (TextUtils.isEmpty(encode)) {
            return encode;
        }
        try {
            // Form encoding: spaces become "+", not "%20".
            encode = URLEncoder.encode(encode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("urlEncode error!");
        }
        return encode;
    }
}
