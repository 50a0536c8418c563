// Stand-in for Fabric's kit type.
package io.fabric.sdk.android;

public class Kit {
}
