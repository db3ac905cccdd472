// A stand-in for Fabric's Kit (a crash-reporting service's plug-in type): the project's code only passes kits to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
