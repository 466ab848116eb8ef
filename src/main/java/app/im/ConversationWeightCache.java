/*
 * Loads pinned-conversation weights from ConversationPrefs into two static maps, one for type 0
 * and one shared by every other type, and writes a map back as JSON. getTopWeights and
 * removeTopWeight go through initData2, which loads both maps once, on first use. saveData2 reads
 * the static maps directly, so initData2 must already have run. Each stored string is a JSON array
 * of objects with a conversationId and a weight, and parseWeights and saveData2 use the same two
 * keys.
 */
package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationWeightCache {
  public static Logger logger = Logger.getLogger(ConversationWeightCache.class.getSimpleName());
  
  /**
   * Null means nothing is loaded yet; initData2 checks only this field and fills both maps
   * together.
   */
  public static HashMap<Long, Integer> singleTopWeights = null;
  
  public static HashMap<Long, Integer> groupTopWeights = null;
  
  /**
   * Read from preferences in initData2 and written back unchanged by every saveData2 call.
   */
  public static int currentWeight = 0;
  
  public static HashMap<Long, Integer> getTopWeights(int type) {
    initData2();
    HashMap<Long, Integer> hashMap = singleTopWeights;
    if (type != 0)
      hashMap = groupTopWeights; 
    return hashMap;
  }
  
  public static void initData2() {
    // Only the first call reads preferences; later calls keep whatever the maps hold in memory.
    if (singleTopWeights != null)
      return; 
    String singleTopData = ConversationPrefs.getTopConversation(0);
    String groupTopData = ConversationPrefs.getTopConversation(1);
    currentWeight = ConversationPrefs.getTopConversationWeight();
    logger.debug("initData() CURRENT_WEIGHT:" + currentWeight + ", singleTopData:" + singleTopData + ",groupTopData:" + groupTopData);
    singleTopWeights = new HashMap<>();
    groupTopWeights = new HashMap<>();
    if (!TextUtils.isEmpty(singleTopData))
      singleTopWeights = parseWeights(singleTopData); 
    if (!TextUtils.isEmpty(groupTopData))
      groupTopWeights = parseWeights(groupTopData); 
  }
  
  public static HashMap<Long, Integer> parseWeights(String data) {
    HashMap<Long, Integer> hashMap = new HashMap<Long, Integer>();
    JSONArray array = null;
    try {
      array = new JSONArray(data);
      // Walks from the last element to the first and keeps the first id it sees, so the later
      // array entry wins on duplicates: [{id 5, weight 1}, {id 5, weight 2}] gives 5→2. A missing
      // id defaults to -1 and is skipped; a missing weight becomes 0.
      for (int i = array.length() - 1; i >= 0; i--) {
        JSONObject object = array.getJSONObject(i);
        long l = object.optLong("conversationId", -1L);
        int j = object.optInt("weight");
        if (l >= 0L && !hashMap.containsKey(Long.valueOf(l)))
          hashMap.put(Long.valueOf(l), Integer.valueOf(j)); 
      } 
    } catch (JSONException e) {
      // An unparsable string yields an empty map; a bad element stops the loop but keeps the
      // entries already read from the end.
      logger.error("parse() error data:" + data, e);
    } 
    return hashMap;
  }
  
  public static void removeTopWeight(int type, long conversationId) {
    // Preferences are rewritten only when the id was actually present.
    Integer integer = getTopWeights(type).remove(Long.valueOf(conversationId));
    if (integer != null)
      saveData2(type); 
  }
  
  public static void saveData2(int type) {
    Set<Map.Entry<Long, Integer>> set;
    HashMap<Long, Integer> hashMap = singleTopWeights;
    if (type != 0)
      hashMap = groupTopWeights; 
    set = hashMap.entrySet();
    JSONArray array = new JSONArray();
    // HashMap order is unspecified, so the saved array order can change between saves; ids are
    // unique here, so reparsing gives the same map.
    for (Map.Entry<Long, Integer> entry : set) {
      JSONObject object = new JSONObject();
      try {
        object.put("conversationId", entry.getKey());
        object.put("weight", entry.getValue());
        array.put(object);
      } catch (JSONException e) {
        logger.error("saveData() error key:" + entry.getKey() + ", value:" + entry.getValue(), e);
      } 
    } 
    ConversationPrefs.setTopConversation(type, array.toString());
    ConversationPrefs.setTopConversationWeight(currentWeight);
  }
}
