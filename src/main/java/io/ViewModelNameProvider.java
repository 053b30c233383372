/*
 * Factory for the ViewModel class name. Both the static method and get return the holder's string
 * after a not-null check.
 */
package io;

import dagger.internal.Factory;

public final class ViewModelNameProvider implements Factory<String> {
    public static String viewModelName() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(ViewModelClassHolder.viewModelClassName());
    }

    @Override
    public String get() {
        return viewModelName();
    }
}
