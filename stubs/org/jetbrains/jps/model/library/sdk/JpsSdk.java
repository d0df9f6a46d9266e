// Stand-in for the host framework's API.
package org.jetbrains.jps.model.library.sdk;

public record JpsSdk<P>(String getHomePath, String getVersionString) {
}
