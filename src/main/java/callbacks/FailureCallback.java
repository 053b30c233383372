package callbacks;

import java.io.IOException;

/** Told when a download step fails. */
public interface FailureCallback {
    void onError(IOException exception);
}
