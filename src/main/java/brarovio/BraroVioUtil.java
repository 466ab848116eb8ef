/*
 * Parses an app xml resource describing one animation scene into a map from a full SceneKey to its
 * raw value string. loadParams finds the resource by scene name in the app package, loadFromResId
 * opens the parser and closes it however parsing ends, and parseScene walks start tags nested as
 * scene, level, target, animator and parameter. The current path is carried in one mutable key and
 * copied for each parameter stored. Parser I/O errors surface as Resources.NotFoundException,
 * structural errors as BraroVioException.
 */
package brarovio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * animation core util
 */
public class BraroVioUtil {
    /**
     * load parameter xml
     *
     * @param context context
     * @param sceneName scene name
     * @return parameter map
     */
    public static Map<SceneKey, String> loadParams(Context context, String sceneName)
            throws BraroVioException, Resources.NotFoundException {
        try {
            // An id of 0 means no such xml; getXml then raises Resources.NotFoundException, which
            // passes straight to the caller.
            int id = context.getResources().getIdentifier(sceneName, "xml",
                    context.getPackageName());
            return loadFromResId(context, sceneName, id);
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Can't load animation scene " + sceneName);
        }
    }

    public static Map<SceneKey, String> loadFromResId(Context context, String sceneName, int resId)
            throws BraroVioException, XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            return parseScene(parser, sceneName);
        } finally {
            // Runs even when parseScene throws, so the parser is released on every path.
            parser.close();
        }
    }

    public static Map<SceneKey, String> parseScene(XmlPullParser parser, String sceneName)
            throws IOException, XmlPullParserException, BraroVioException {
        // Depth at entry; the loop ends at the matching end tag or at end of document.
        int outerDepth = parser.getDepth();
        Map<SceneKey, String> params = new HashMap<>();
        final SceneKey key = new SceneKey();
        int type;
        // Starting as "scene" lets a document open directly with a level tag without a scene tag
        // before it.
        String lastTag = "scene";
        String tag;

        while (((type = parser.next()) != XmlPullParser.END_TAG
                || parser.getDepth() > outerDepth)
                && type != XmlPullParser.END_DOCUMENT) {
            // Text, comments and end tags are skipped; only start tags change the path or the map.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            tag = parser.getName();
            switch (tag) {
                case "scene":
                    key.setSceneName(sceneName);
                    break;
                case "level":
                    // Each tag must follow its parent or a parameter, so after a parameter a new
                    // level, target, animator or parameter may start; level followed directly by
                    // animator fails.
                    if (!lastTag.equals("scene") && !lastTag.equals("parameter")) {
                        throw new BraroVioException("parser error, invalid structure");
                    }
                    String levelVal = readNameAttr(parser);
                    if (levelVal == null) {
                        throw new BraroVioException("parser error, lack of level name attr");
                    }
                    key.setLevel(levelVal);
                    break;
                case "target":
                    if (!lastTag.equals("level") && !lastTag.equals("parameter")) {
                        throw new BraroVioException("parser error, invalid structure");
                    }
                    String targetVal = readNameAttr(parser);
                    if (targetVal == null) {
                        throw new BraroVioException("parser error, lack of target name attr");
                    }
                    key.setTarget(targetVal);
                    break;
                case "animator":
                    if (!lastTag.equals("target") && !lastTag.equals("parameter")) {
                        throw new BraroVioException("parser error, invalid structure");
                    }
                    String animatorVal = readNameAttr(parser);
                    if (animatorVal == null) {
                        throw new BraroVioException("parser error, lack of animator name attr");
                    }
                    key.setAnimator(animatorVal);
                    break;
                case "parameter":
                    if (!lastTag.equals("animator") && !lastTag.equals("parameter")) {
                        throw new BraroVioException("parser error, invalid structure");
                    }
                    String param = readNameAttr(parser);
                    String val = readValAttr(parser);
                    if (param == null || val == null) {
                        throw new BraroVioException(
                                "parser error, lack of parameter name or value attr");
                    }
                    key.setParameter(param);
                    // A copy is stored because key keeps changing; a duplicate path replaces the
                    // earlier value.
                    SceneKey newKey = new SceneKey(key.getSceneName(), key.getLevel(),
                            key.getTarget(), key.getAnimator(), key.getParameter());
                    params.put(newKey, val);
                    break;
                default:
                    throw new BraroVioException("parser error, invalid tag");
            }

            lastTag = tag;
        }

        // The last start tag must be a parameter, so a scene ending on an empty level, target or
        // animator is rejected.
        if (!lastTag.equals("parameter")) {
            throw new BraroVioException("parser error, invalid structure");
        }

        // Only reached when the file has no parameter at all.
        if (params.isEmpty()) {
            // null means no parameters; load turns it into an BraroVioException.
            return null;
        }

        return params;
    }

    /**
     * Reads the name attribute with no namespace, logging and returning null when absent;
     * parseScene turns null into BraroVioException.
     */
    public static String readNameAttr(XmlPullParser parser) {
        String key = parser.getAttributeValue(null, "name");
        if (key == null) {
            Log.e("BraroVioUtil",
                    "parser incorrectly, the name attr doesn't"
                            + " exist in this tag " + parser.getName());
        }

        return key;
    }

    /**
     * Same as readNameAttr, for the val attribute.
     */
    public static String readValAttr(XmlPullParser parser) {
        String val = parser.getAttributeValue(null, "val");
        if (val == null) {
            Log.e("BraroVioUtil",
                    "parser incorrectly, the val attr doesn't"
                            + " exist in this tag " + parser.getName());
        }

        return val;
    }
}
