package app.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a player or container. Iteration runs over a snapshot, so a listener may remove
 * itself while it is being notified.
 */
public class ListenerSet<T> extends CopyOnWriteArrayList<T> {
}
