/*
 * Stand-in for the view binding library's binding interface (androidx.databinding:viewbinding is
 * not served), under the name the app's bindings implement.
 */
package u2;

import android.view.View;

public interface BindingHolder {
  View getRoot();
}
