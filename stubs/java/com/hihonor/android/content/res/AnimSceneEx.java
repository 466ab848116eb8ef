// Stand-in for the vendor system's com.hihonor.android.content.res.AnimSceneEx: reads one parameter of an
// animation scene that the system ships as xml resource "androidhnext:xml/<sceneId>"
// (scene > level > target > animator > parameter name/val; the first level that has it). Returns null when the system has no such
// scene or parameter; plain Android ships none.
package com.hihonor.android.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.animation.AnimationUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class AnimSceneEx {
    private static final int TYPE_STRING = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_FLOAT = 2;
    private static final int TYPE_BOOLEAN = 3;
    private static final int TYPE_INTERPOLATOR = 4;

    public static Object getParameter(Context context, String sceneId, String target, String animator,
            String parameter, int type) {
        Resources res = context.getResources();
        int xmlId = res.getIdentifier(sceneId, "xml", "androidhnext");
        if (xmlId == 0) {
            return null;
        }
        String value = null;
        try (XmlResourceParser parser = res.getXml(xmlId)) {
            String curTarget = null;
            String curAnimator = null;
            for (int ev = parser.next(); ev != XmlPullParser.END_DOCUMENT && value == null; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                switch (parser.getName()) {
                    case "target":
                        curTarget = name;
                        break;
                    case "animator":
                        curAnimator = name;
                        break;
                    case "parameter":
                        if (target.equals(curTarget) && animator.equals(curAnimator) && parameter.equals(name)) {
                            value = parser.getAttributeValue(null, "val");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            return null;
        }
        return value == null ? null : convert(context, value, type);
    }

    private static Object convert(Context context, String value, int type) {
        switch (type) {
            case TYPE_STRING:
                return value;
            case TYPE_INT:
                return Integer.decode(value);
            case TYPE_FLOAT:
                return Float.valueOf(value);
            case TYPE_BOOLEAN:
                return Boolean.valueOf(value);
            case TYPE_INTERPOLATOR:
                String[] parts = value.split("[:/]");
                int id = parts.length == 3 ? context.getResources().getIdentifier(parts[2], parts[1], parts[0]) : 0;
                return id == 0 ? null : AnimationUtils.loadInterpolator(context, id);
            default:
                return null;
        }
    }
}
