// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.artifacts.impl;

import java.util.*;
import org.jetbrains.jps.model.artifact.JpsArtifact;
import org.jetbrains.jps.model.module.JpsModule;

public final class JpsArtifactUtil {
  /**
   * This reads the module list held on each artifact rather than walking the artifact's layout
   * elements as the real utility does.
   */
  public static Set<JpsModule> getModulesIncludedInArtifacts(Collection<JpsArtifact> artifacts) {
    Set<JpsModule> modules = new LinkedHashSet<>();
    for (JpsArtifact artifact : artifacts) {
      modules.addAll(artifact.getModules());
    }
    return modules;
  }
}
