/*
 * A single callback carrying an event type, two ids and an untyped payload.
 */
package app.im;

public abstract interface SketchEventListener {
    void onSketchEvent(int eventType, long id, long extraId, Object data);
}
