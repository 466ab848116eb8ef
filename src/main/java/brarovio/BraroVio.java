/*
 * Resolves animation parameter values for a named scene, each identified by target, animator and
 * parameter name at a chosen level. The static block fills a shared level map from a system string
 * array and takes the default level from its "product_anim_level" entry. The constructor picks the
 * scene's listed level or that default and calls load. load builds the shared key and decides
 * whether values come from a system xml, read through AnimSceneEx, or from the app's own xml,
 * which BraroVioUtil parses into params. getValue then fills the rest of the key and reads either
 * a literal or a referenced resource.
 */
package brarovio;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * animation scene object
 */
public class BraroVio {
    /**
     * Maps a scene id, or the "product_anim_level" entry, to a level string; shared by all
     * instances and filled only by loadLevelMap.
     */
    public static Map<String, String> levelMap = new HashMap<>();

    /**
     * Level used when a scene id has no entry in levelMap; set by initDefaultLevel.
     */
    public static String defaultLevel = "0";

    static {
        // loadLevelMap adds entries and never clears, so this check keeps the static block from
        // filling an already filled map.
        if (levelMap.isEmpty()) {
            initDefaultLevel();
        }
    }

    public Context context;
    public String sceneId;
    /**
     * One mutable key reused by every lookup on this instance: load sets level and scene name,
     * setKeyParts the rest, so lookups on one instance must not overlap.
     */
    public SceneKey key;
    public boolean xmlBased;
    /**
     * Stays null when the scene is xml based, since load parses it only for app-side scenes.
     */
    public Map<SceneKey, String> params;

    /**
     * The int value of each constant is the type code getFromSystem passes to AnimSceneEx.
     */
    public enum ParamType {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4);

        public int value;

        ParamType(int val) {
            value = val;
        }
    }

    /**
     * BraroVio
     *
     * @param context context
     * @param sceneId sceneId
     */
    public BraroVio(Context context, String sceneId) throws BraroVioException {
        this.context = context;
        this.sceneId = sceneId;

        // Example: if levelMap holds "myScene" -> "2", level becomes "2"; an unlisted scene id
        // keeps defaultLevel.
        String level = defaultLevel;
        if (levelMap.containsKey(sceneId)) {
            level = levelMap.get(sceneId);
        }

        load(level);
    }

    /**
     * loads the "key:level" entries of the system array anim_level_overlay into the level map
     */
    public static void loadLevelMap() {
        int id = Resources.getSystem().getIdentifier("anim_level_overlay", "array", "androidhnext");
        // A zero id means the array does not exist on this system, leaving levelMap empty and
        // defaultLevel at "0".
        if (id == 0) {
            return;
        }

        String[] animMap = Resources.getSystem().getStringArray(id);
        if (animMap == null) {
            Log.d("BraroVio", "anim map is null");
            return;
        }

        // Each entry is split at its first colon, so "product_anim_level:1" gives key
        // "product_anim_level" and value "1", and "a:b:c" gives key "a" and value "b:c"; a later
        // duplicate key replaces an earlier one.
        for (String item : animMap) {
            int index = item.indexOf(":");
            String key = item.substring(0, index);
            String value = item.substring(index + 1);

            levelMap.put(key, value);
        }
    }

    public static void initDefaultLevel() {
        loadLevelMap();

        // Reads the map just filled above, so it depends on loadLevelMap running first.
        if (levelMap.containsKey("product_anim_level")) {
            defaultLevel = levelMap.get("product_anim_level");
        } else {
            defaultLevel = "0";
        }
    }

    /**
     * get value of parameter, which can be string, int, float, boolean, or interpolator
     *
     * @param target    target name
     * @param animator  animator name
     * @param parameter parameter name
     * @param type      return type
     * @return value
     */
    public <T> T getValue(String target, String animator, String parameter, ParamType type)
            throws BraroVioException {
        // xmlBased is set during load by checkXmlExists; when true, params is never loaded and
        // only the system path can answer.
        if (this.xmlBased) {
            return getFromSystem(target, animator, parameter, type);
        } else {
            return resolveValue(target, animator, parameter, type);
        }
    }

    public final <T> T resolveValue(String target, String animator, String parameter,
            ParamType type) throws BraroVioException {
        // a value without ":" is parsed directly unless an interpolator is requested,
        // otherwise it names a resource
        setKeyParts(target, animator, parameter);
        // setKeyParts must run first because the lookup compares all five key fields, including
        // the level and scene name set by load.
        if (!params.containsKey(key)) {
            throw new BraroVioException("No such parameters.");
        }

        // Example: "300" asked as TYPE_INT is parsed locally, while "app:integer/duration" has a
        // colon and is looked up as a resource; any value asked as TYPE_INTERPOLATOR always goes
        // to the resource path.
        boolean containColon = params.get(key).contains(":");
        boolean isInterplotor = type == ParamType.TYPE_INTERPOLATOR;
        boolean needLocalResolve = !containColon && !isInterplotor;
        if (needLocalResolve) {
            return parseLocalValue(type);
        } else {
            return getFromResources(type);
        }
    }

    public final <T> T getFromSystem(String target, String animator, String parameter,
            ParamType type) throws BraroVioException {
        // Every case forwards the same arguments with the matching type code; the unchecked cast
        // means a wrong T only fails where the caller uses the result.
        switch (type) {
            case TYPE_STRING:
                return (T) AnimSceneEx.getParameter(context, sceneId, target, animator, parameter,
                        ParamType.TYPE_STRING.value);
            case TYPE_INT:
                return (T) AnimSceneEx.getParameter(context, sceneId, target, animator, parameter,
                        ParamType.TYPE_INT.value);
            case TYPE_FLOAT:
                return (T) AnimSceneEx.getParameter(context, sceneId, target, animator, parameter,
                        ParamType.TYPE_FLOAT.value);
            case TYPE_BOOLEAN:
                return (T) AnimSceneEx.getParameter(context, sceneId, target, animator, parameter,
                        ParamType.TYPE_BOOLEAN.value);
            case TYPE_INTERPOLATOR:
                return (T) AnimSceneEx.getParameter(context, sceneId, target, animator, parameter,
                        ParamType.TYPE_INTERPOLATOR.value);
            default:
                throw new BraroVioException("Invalid type value");
        }
    }

    public final <T> T getFromResources(ParamType type) throws BraroVioException {
        int resId = resolveResId();
        // Zero means getIdentifier found no resource for the split name, type and package.
        if (resId == 0) {
            throw new BraroVioException("get error resId = 0, please check parameter format");
        }
        // Each resource failure is rewrapped, so callers only ever see BraroVioException from this
        // method.
        switch (type) {
            case TYPE_STRING:
                try {
                    return (T) context.getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            case TYPE_INT:
                try {
                    return (T) new Integer(context.getResources().getInteger(resId));
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    return (T) new Float(context.getResources().getFloat(resId));
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    throw new BraroVioException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    return (T) new Boolean(context.getResources().getBoolean(resId));
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            case TYPE_INTERPOLATOR:
                try {
                    return (T) AnimationUtils.loadInterpolator(context, resId);
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            default:
                throw new BraroVioException("Invalid type value");
        }
    }

    public final <T> T parseLocalValue(ParamType type) throws BraroVioException {
        // The raw string stored in params for the current key.
        String value = params.get(key);
        switch (type) {
            case TYPE_STRING:
                return (T) value;
            case TYPE_INT:
                try {
                    // Example: "0x1F" drops the prefix and parses "1F" in base 16 to 31, while
                    // "31" is parsed as decimal; an uppercase "0X" prefix takes the decimal branch
                    // and raises NumberFormatException, rewrapped below.
                    if (value.startsWith("0x")) {
                        return (T) new Integer(Integer.parseInt(params.get(key).substring(2), 16));
                    } else {
                        return (T) new Integer(params.get(key));
                    }
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                } catch (NumberFormatException e) {
                    throw new BraroVioException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new BraroVioException("ClassCastException: " + e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    // Accepts decimal forms such as "0.5" or "1e-3"; any other text becomes
                    // BraroVioException.
                    return (T) new Float(params.get(key));
                } catch (NumberFormatException e) {
                    throw new BraroVioException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new BraroVioException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    // Only the exact lowercase words are accepted, so "True" or "1" raise an
                    // BraroVioException.
                    if (params.get(key).equals("true") || params.get(key).equals("false")) {
                        return (T) new Boolean(params.get(key));
                    }
                    throw new BraroVioException("parameter is not a boolean value, please check.");
                } catch (Resources.NotFoundException e) {
                    throw new BraroVioException(e.getMessage());
                }
            default:
                throw new BraroVioException("Invalid type value");
        }
    }

    public final int resolveResId() throws BraroVioException {
        // The value must split into exactly three parts on colons and slashes, as "pkg:type/name"
        // gives package, resource type and name.
        String[] parts = params.get(key).split("[:/]");
        if (parts == null || parts.length != 3) {
            throw new BraroVioException("Incorrect parameter name.");
        }

        // The package part is used only for xml based scenes; otherwise the app's own package
        // replaces parts[0].
        if (this.xmlBased) {
            return context.getResources().getIdentifier(parts[2], parts[1], parts[0]);
        } else {
            return context.getResources().getIdentifier(parts[2], parts[1],
                    context.getPackageName());
        }
    }

    /**
     * Sets xmlBased true only when an xml resource named after the scene id exists in the system
     * package looked up here; an InvalidParameterException counts as false.
     */
    public final void checkXmlExists() {
        try {
            int xmlId = context.getResources().getIdentifier(sceneId, "xml",
                    "androidhnext");
            if (xmlId == 0) {
                this.xmlBased = false;
            } else {
                this.xmlBased = true;
            }
        } catch (InvalidParameterException e) {
            Log.d("BraroVio", "invalid parameters: " + e.getMessage());
            this.xmlBased = false;
        }
    }

    /**
     * load braroVio xml based on an input level
     *
     * @param level animation level
     */
    public final void load(String level) throws BraroVioException {
        // A fresh key holds only level and scene name; target, animator and parameter stay null
        // until setKeyParts runs for a lookup.
        key = new SceneKey();
        key.setLevel(level);
        key.setSceneName(sceneId);

        try {
            // Must run before the params load because its result decides whether the app xml is
            // parsed at all.
            checkXmlExists();
            if (!this.xmlBased) {
                params = BraroVioUtil.loadParams(context, sceneId);
                if (params == null) {
                    throw new BraroVioException("The parsed xml content is empty!");
                }
            }
        } catch (BraroVioException | Resources.NotFoundException e) {
            // Resource lookup and parse failures reach callers only as BraroVioException.
            throw new BraroVioException(e.getMessage());
        }
    }

    /**
     * Mutates the shared key in place; resolveValue relies on this to find the matching params
     * entry.
     */
    public final void setKeyParts(String target, String animator, String param) {
        key.setTarget(target);
        key.setAnimator(animator);
        key.setParameter(param);
    }
}
