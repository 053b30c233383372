/* Stand-in for the Akamai media analytics SDK (not served): reads or fills a NetworkInfo. */
package com.akamai.android.analytics;

public interface NetworkInfoVisitor {
    void visit(NetworkInfo networkInfo);
}
