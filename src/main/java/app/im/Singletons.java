package app.im;

/**
 * This class is to provide singletons for Message components. The purpose of this class is that components can retrieve needed 
 * singletons instances directly, rather than needing to call another Application singleton to obtain them.
 */
public class Singletons {

    /** The config manager. */
    public static ChatManager configManager;

    /** The contact manager. */
    public static FileTransferManager contactManager;

    /** The thread manager. */
    public static ResendManager2 threadManager;

    /** The data manager. */
    public static ChatGroupRestore dataManager;

    /**
     * Returns the get or create singleton instance of data manager.
     * 
     * @return the data manager
     */
    public synchronized static ChatGroupRestore getDataManager() {
        // A synchronized static method locks the class, so two callers cannot each create their
        // own instance. The same holds for the other synchronized getters.
        if (dataManager == null) {
            dataManager = new ChatGroupRestore();
        }
        return dataManager;
    }

    /**
     * Returns the get or create singleton instance of config manager.
     * 
     * @return the config manager
     */
    public synchronized static ChatManager getConfigManager() {
        if (configManager == null) {
            configManager = new ChatManager();
        }
        return configManager;
    }

    /**
     * Returns the get or create singleton instance of contact manager.
     * 
     * @return the contact manager
     */
    public synchronized static FileTransferManager getContactManager() {
        if (contactManager == null) {
            contactManager = new FileTransferManager();
        }
        return contactManager;
    }

    /**
     * Returns the get or create singleton instance of thread manager.
     * 
     * @return the thread manager
     */
    public synchronized static ResendManager2 getThreadManager() {
        if (threadManager == null) {
            threadManager = new ResendManager2();
        }
        return threadManager;
    }

    /** The ref to helper. */
    public static volatile ResendManager helper;

    /** The sync lock. */
    public static final Object lock = new Object();

    /**
     * Double check singleton pattern to get instance of helper.
     * 
     * @return the helper
     */
    public static ResendManager getHelper() {
        // The volatile field is copied once into a local, so the common path costs a single
        // volatile read. The second check under the lock stops two threads that both saw null from
        // creating two instances. volatile makes other threads see the field only after
        // construction has finished.
        ResendManager res = helper;
        if (res == null) {
            // This lock is a separate object from the class monitor used by the synchronized
            // getters, so the two paths never block each other.
            synchronized (lock) {
                res = helper;
                if (res == null) {
                    helper = res = new ResendManager();
                }
            }
        }
        return res;
    }
}
