package tv.accedo.one.app.more;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the fragment's argument Bundle to navArgs. It throws IllegalStateException when the
 * arguments are null instead of returning null.
 */
public final class WebViewFragmentArguments extends Lambda<Bundle> implements Function0<Bundle> {
    public final Fragment fragment;

    public WebViewFragmentArguments(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Bundle invoke() {
        Bundle arguments = this.fragment.getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this.fragment + " has null arguments");
        }
        return arguments;
    }
}
