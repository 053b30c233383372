package app.state;

import app.core.ScopeOwner;
import app.stream.StateStream;

/**
 * Something that owns a scope and also exposes its current state as a StateStream.
 */
public interface StateHolder extends ScopeOwner {
    StateStream getState();
}
