package app.im;

/**
 * Conversation related preference
 */
public class ConversationPrefs extends PreferenceHelper {

    /**
     * get current user name
     * @return current user
     */
    public static String getCurrentUsername() {
        // Returns null until a user name has been stored.
        return getString("CURRENT_USERNAME", null);
    }

    /**
     *  get top conversation
     * @param top_index top_index
     * @return top conversation
     */
    public static String getTopConversation(int top_index){
        // Each index has its own key; for example, index 2 reads "TOP_CONVERSATION2". An unset
        // slot returns null.
        return getString("TOP_CONVERSATION"+top_index, null);
    }

    /**
     *  get top conversation weight
     * @return top conversation weight
     */
    public static int getTopConversationWeight(){
        // The weight is stored under the key "TOP_CONVERSATION_weight" and defaults to 1 when it
        // has never been set.
        return getInt("TOP_CONVERSATION"+"_weight", 1);
    }

    /**
     * set current user name
     * @param username current user name
     */
    public static void setCurrentUsername(String username) {
        putString("CURRENT_USERNAME", username);
    }

    /**
     * set top conversation
     * @param top_index top_index
     * @param address top conversation
     */
    public static void setTopConversation(int top_index,String address) {
        putString("TOP_CONVERSATION"+top_index, address);
    }

    /**
     * set top conversation weight
     * @param weight  top conversation weight
     */
    public static void setTopConversationWeight(int weight){
        putInt("TOP_CONVERSATION"+"_weight", weight);
    }
}
