/*
 * Part of the backend stand-in (see BackendServer): the users' lists (favourites, watch history),
 * item ids by user and list, latest first. The sign-in service (AuthHandler), the user-data
 * service (BrowseHandler) and the playback service (PlaybackHandler, which records what is played)
 * share them, as the backend's services share one store.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class UserLists {
    private final Map<String, List<String>> lists = new ConcurrentHashMap<>();

    /** The list, to be used while synchronized on it. */
    List<String> of(String userId, String list) {
        return lists.computeIfAbsent(userId + "/" + list, key -> new ArrayList<>());
    }
}
