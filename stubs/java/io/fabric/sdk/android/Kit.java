// Stand-in for Fabric (a crash-reporting service, not served here): a feature kit handed to
// Fabric.with. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
