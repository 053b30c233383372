/*
 * Stand-in for androidx.viewbinding's ViewBinding (not served here), under the name the generated
 * bindings call: a binding of a layout, which hands out its root view.
 */
package u2;

import android.view.View;

public interface BindingHolder {
    View getRoot();
}
