// Stand-in for the host framework's API.
package org.jetbrains.jps.model.java;

public record JpsJavaDependencyExtension(JpsJavaDependencyScope getScope, boolean isExported) {
}
