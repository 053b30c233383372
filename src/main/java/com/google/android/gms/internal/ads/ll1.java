/*
 * Abstract n51 subtype whose subclasses must supply h, returning a dl1.
 */
package com.google.android.gms.internal.ads;

public abstract class ll1 extends n51 {
    public abstract dl1 h();
}
