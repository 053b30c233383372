package app.contacts;

import com.urbanairship.UALog;
import com.urbanairship.contacts.Scope;

import java.util.ArrayList;
import java.util.List;

import app.common.Clock;
import app.common.StringUtil;

/**
 * An editor for handling updates to a Contact subscription lists.
 */
public abstract class SubscriptionListEditor {

    /**
     * Edits accumulate in call order and are passed through collapse before applyEdits sees them.
     */
    public final List<SubscriptionListMutation> pendingEdits = new ArrayList<>();
    public final Clock clock;

    /**
     * Default constructor.
     *
     * @param clock The global clock.
     */
    public SubscriptionListEditor(Clock clock) {
        this.clock = clock;
    }

    /**
     * Call to apply the pending changes.
     */
    public void apply() {
        applyEdits(SubscriptionListMutation.collapse(pendingEdits));
    }

    /**
     * Subscribe to a list.
     *
     * @param listId The list identifier.
     * @param scope The scope.
     *
     * @return The SubscriptionListEditor.
     */
    public SubscriptionListEditor subscribe(String listId, Scope scope) {
        // Trimming first makes whitespace-only IDs count as empty. A null listId throws here,
        // before the empty check.
        listId = listId.trim();
        if (StringUtil.isEmpty(listId)) {
            // Invalid IDs are logged and dropped, and the editor is still returned so chained
            // calls go on.
            UALog.e("The subscription list ID must not be null or empty.");
            return this;
        }

        // The timestamp is taken when subscribe is called, not when apply runs.
        pendingEdits.add(SubscriptionListMutation.newSubscribeMutation(listId, scope, clock.currentTimeMillis()));
        return this;
    }

    /**
     * Unsubscribe from a list.
     *
     * @param listId The list identifier.
     * @param scope The scope.
     *
     * @return The SubscriptionListEditor.
     */
    public SubscriptionListEditor unsubscribe(String listId, Scope scope) {
        listId = listId.trim();
        if (StringUtil.isEmpty(listId)) {
            UALog.e("The subscription list ID must not be null or empty.");
            return this;
        }

        pendingEdits.add(SubscriptionListMutation.newUnsubscribeMutation(listId, scope, clock.currentTimeMillis()));
        return this;
    }

    /**
     * Receives the collapsed list, not the raw pending edits.
     */
    public abstract void applyEdits(List<SubscriptionListMutation> edits);

}
