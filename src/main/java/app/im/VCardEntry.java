/*
 * Models a contact card with family, first and middle names, a card name and lists of mobile, home
 * and work numbers. The card is converted to and from a JSON object whose keys are the constants
 * below. fromJson and toString form a round trip: toString writes each list as an array, and
 * fromJson needs all three arrays present. Only JSONException is handled, and a failed parse
 * yields null rather than a partial card.
 */
package app.im;

import com.hihonor.rcs.log.LogApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCardEntry implements Serializable {
    public final static String VCARD_NAME = "vcardName";
    private final static long serialVersionUID = -6537468851250513250L;
    private final static String TAG = "VCardEntry";
    private final static String FAMILY_NAME = "familyName";
    private final static String FIRST_NAME = "firstName";
    private final static String MIDDLE_NAME = "middleName";
    private final static String MOBILE_TEL = "mobileTel";
    private final static String HOME_TEL = "homeTel";
    private final static String WORK_TEL = "workTel";
    public String familyName;
    public String firstName;
    public String middleName;
    public List<String> mobileTels;
    public List<String> homeTels;
    public List<String> workTels;

    public String vcardName;

    /**
     * The lists start empty, so fromJson can append to them and toString writes [] for a card with
     * no numbers.
     */
    public VCardEntry() {
        mobileTels = new ArrayList<String>();
        homeTels = new ArrayList<String>();
        workTels = new ArrayList<String>();
    }

    public static VCardEntry fromJson(String json) {
        try {
            JSONObject vCard = new JSONObject(json);
            VCardEntry vcardEntry = new VCardEntry();

            // optString turns a missing name key into an empty string, so a name that was null
            // when written comes back as "".
            vcardEntry.familyName = vCard.optString(FAMILY_NAME);
            vcardEntry.firstName = vCard.optString(FIRST_NAME);
            vcardEntry.middleName = vCard.optString(MIDDLE_NAME);
            vcardEntry.vcardName = vCard.optString(VCARD_NAME);

            // getJSONArray throws when a key is absent or not an array, so a card missing any one
            // of the three phone arrays parses to null.
            JSONArray jarray = vCard.getJSONArray(HOME_TEL);
            for (int i = 0; i < jarray.length(); i++) {

                vcardEntry.homeTels.add(jarray.getString(i));
            }

            JSONArray jmarray = vCard.getJSONArray(MOBILE_TEL);
            for (int i = 0; i < jmarray.length(); i++) {
                vcardEntry.mobileTels.add(jmarray.getString(i));
            }

            JSONArray jwarray = vCard.getJSONArray(WORK_TEL);
            for (int i = 0; i < jwarray.length(); i++) {
                vcardEntry.workTels.add(jwarray.getString(i));
            }
            return vcardEntry;
        } catch (JSONException jsone) {
            // Malformed JSON ends up here too, so callers must handle null.
            return null;
        }
    }

    @Override
    public String toString() {

        JSONObject jsonVCard = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset names are absent from the
            // output.
            jsonVCard.put(FAMILY_NAME,familyName);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() FAMILY_NAME: JSONException." + e.getMessage());
        }
        try {
            jsonVCard.put(FIRST_NAME,firstName);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() FIRST_NAME: JSONException." + e.getMessage());
        }
        try {
            jsonVCard.put(MIDDLE_NAME,middleName);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() MIDDLE_NAME: JSONException." + e.getMessage());
        }
        try {
            jsonVCard.put(VCARD_NAME,vcardName);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() VCARD_NAME: JSONException." + e.getMessage());
        }
        // Each key is written in its own try block, so one failure does not stop the rest.
        try {
            JSONArray mobileArray = new JSONArray();
            for (int i = 0; i < mobileTels.size(); i++) {
                mobileArray.put(mobileTels.get(i));

            }
            jsonVCard.put(MOBILE_TEL,mobileArray);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() MOBILE_TEL: JSONException." + e.getMessage());
        }
        try {
            JSONArray homeArray = new JSONArray();
            for (int i = 0; i < homeTels.size(); i++) {
                homeArray.put(homeTels.get(i));
            }
            jsonVCard.put(HOME_TEL,homeArray);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() HOME_TEL: JSONException." + e.getMessage());
        }
        try {
            JSONArray workArray = new JSONArray();
            for (int i = 0; i < workTels.size(); i++) {
                workArray.put(workTels.get(i));

            }
            jsonVCard.put(WORK_TEL,workArray);
        } catch (JSONException e) {
            LogApi.d(TAG, "toString() WORK_TEL: JSONException." + e.getMessage());
        }
        String result = jsonVCard.toString();
        // The full card, numbers included, is logged at debug level on every call.
        LogApi.d(TAG, "toString() result:" + result);
        return result;
    }
}
