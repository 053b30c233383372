package io;

import di.Provider;

public final class ViewModelNameProvider implements Provider {
    public static String viewModelName() {
        // Passes the holder's class name through the library call and returns the result.
        return dagger.internal.c_2.c(ViewModelClassHolder.viewModelClassName());
    }
}
