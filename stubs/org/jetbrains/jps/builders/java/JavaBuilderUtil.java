// Stand-in for the host framework's API.
package org.jetbrains.jps.builders.java;

public final class JavaBuilderUtil {
  public static boolean isDepGraphEnabled() {
    return Boolean.parseBoolean(System.getProperty("jps.use.dependency.graph", "true"));
  }
}
