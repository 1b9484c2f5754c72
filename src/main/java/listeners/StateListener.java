package listeners;

/**
 * Receives each state update of an install session.
 */
public interface StateListener {
    void onStateUpdate(Object state);
}
