// Stand-in for the host framework's API.
package org.jetbrains.jps.model.java;

public enum JpsJavaDependencyScope {
  COMPILE, PROVIDED
}
