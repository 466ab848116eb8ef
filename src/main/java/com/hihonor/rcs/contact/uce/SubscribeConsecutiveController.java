/*
 * Records, per number, the time it was last recorded, so a caller can ask whether a new subscribe
 * for that number falls inside the window returned by subscribeManager.getSourceThrottlePublish().
 * Both record overloads stamp the current time while holding a lock. Once the map holds 150 or
 * more entries, they first drop the entries older than the window. sendFrequently reads the map
 * without the lock and re-reads the window on every call, so a changed setting applies to entries
 * already stored.
 */
package com.hihonor.rcs.contact.uce;

import com.hihonor.rcs.log.LogApi;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SubscribeConsecutiveController
{
    private static final String TAG = "SubscribeConsecutiveController";
    /**
     * Size at which record calls cleanExpired; it is not a hard cap, because only expired entries
     * are removed and the map grows past 150 when none have expired.
     */
    private static final int MAX_SIZE_MAP = 150;
    private ConcurrentMap<String, Long> subscribeRecordMap = new ConcurrentHashMap<>();
    private SubscribeManager subscribeManager;
    /**
     * Static, so record calls on every instance serialize on this one lock even though each
     * instance has its own map.
     */
    private static final byte[] LOCK = new byte[0];

    public SubscribeConsecutiveController(SubscribeManager subscribeManager)
    {
        this.subscribeManager = subscribeManager;
    }

    private void cleanExpired()
    {
        long expiry = subscribeManager.getSourceThrottlePublish();

        // remove from the map if expired
        for (Iterator<Map.Entry<String, Long>> it = subscribeRecordMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, Long> item = it.next();
            // An entry goes once its age reaches the window, e.g. with a 30000 ms window an entry
            // stamped 30000 ms or more ago is removed.
            if (System.currentTimeMillis() - item.getValue() >= expiry)
            {
                it.remove();
            }
        }
    }

    public void record(final String rcsCode)
    {
        if (rcsCode == null || rcsCode.length() < 1)
        {
            return;
        }

        synchronized (LOCK)
        {
            // clean expired
            int size = subscribeRecordMap.size();
            if (size >= MAX_SIZE_MAP)
            {
                LogApi.d(SubscribeConsecutiveController.TAG, "before clean map size:" + subscribeRecordMap.size());
                cleanExpired();
                LogApi.d(SubscribeConsecutiveController.TAG, "after clean map size:" + subscribeRecordMap.size());
            }

            // put number and current time into map
            subscribeRecordMap.put(rcsCode, System.currentTimeMillis());
        }
    }

    public void record(final List<String> rcsCode)
    {
        if (rcsCode == null || rcsCode.isEmpty())
        {
            return;
        }

        synchronized (LOCK)
        {
            // clean expired
            int size = subscribeRecordMap.size();
            if (size >= MAX_SIZE_MAP)
            {
                LogApi.d(SubscribeConsecutiveController.TAG, "before clean map size:" + subscribeRecordMap.size());
                cleanExpired();
                LogApi.d(SubscribeConsecutiveController.TAG, "after clean map size:" + subscribeRecordMap.size());
            }

            // put number and current time into map
            for (int i = 0; i < rcsCode.size(); i++)
            {
                String s = rcsCode.get(i);
                // ConcurrentHashMap rejects null keys, so a null element throws
                // NullPointerException after the earlier elements were already stored.
                subscribeRecordMap.put(s, System.currentTimeMillis());
            }
        }
    }

    public boolean sendFrequently(final String rcsCode)
    {
        Long time = subscribeRecordMap.get(rcsCode);
        if (time == null)
        {
            return false;
        }
        else
        {
            long expiry = subscribeManager.getSourceThrottlePublish();
            // With a 30000 ms window, a number recorded 12000 ms ago gives true and one recorded
            // 31000 ms ago gives false, even if cleanExpired has not yet removed it.
            return System.currentTimeMillis() - time <= expiry;
        }
    }
}
