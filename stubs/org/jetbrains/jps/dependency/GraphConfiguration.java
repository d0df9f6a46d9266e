// Stand-in for the host framework's dependency graph, reduced to the sources of classes (dotted names).
package org.jetbrains.jps.dependency;

import java.nio.file.Path;
import java.util.*;

public final class GraphConfiguration {
  private final Map<String, Set<Path>> mySources = new HashMap<>();

  public void associate(String className, Path source) {
    mySources.computeIfAbsent(className, k -> new LinkedHashSet<>()).add(source);
  }

  public Collection<Path> getSources(String className) {
    return mySources.getOrDefault(className, Set.of());
  }
}
