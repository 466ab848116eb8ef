package android.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the vendor platform's android.util.IMonitor (the radar's event monitor, which this
 * host lacks; RadarUtil looks it up by reflection): an event stream is opened for an event id,
 * filled with parameters by slot, sent and closed. The events sent in a run are kept for it to
 * read, in the order they were sent.
 */
public final class IMonitor {
    private static final List<EventStream> SENT = Collections.synchronizedList(new ArrayList<EventStream>());

    private IMonitor() {
    }

    /**
     * An event being filled: its id and its parameters by slot.
     */
    public static final class EventStream {
        private final int eventId;
        private final Map<Short, Object> params = new TreeMap<>();

        EventStream(int eventId) {
            this.eventId = eventId;
        }

        public EventStream setParam(short param, int value) {
            params.put(param, value);
            return this;
        }

        public EventStream setParam(short param, String value) {
            params.put(param, value);
            return this;
        }

        public int getEventId() {
            return eventId;
        }

        /** The value set in the slot (an Integer or a String), or null. */
        public Object getParam(short param) {
            return params.get(param);
        }
    }

    public static EventStream openEventStream(int eventId) {
        return new EventStream(eventId);
    }

    /**
     * Sends the event as it is now.
     */
    public static boolean sendEvent(EventStream stream) {
        if (stream == null) {
            return false;
        }
        EventStream sent = new EventStream(stream.eventId);
        sent.params.putAll(stream.params);
        SENT.add(sent);
        return true;
    }

    public static void closeEventStream(EventStream stream) {
    }

    /** The events sent so far in this run, oldest first. */
    public static List<EventStream> sentEvents() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
