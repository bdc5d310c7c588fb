// Stand-in for Fabric's Kit (the crash-reporting service doesn't run here).
package io.fabric.sdk.android;

/**
 * A service that Fabric starts.
 */
public abstract class Kit {
}
