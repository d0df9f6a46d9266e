// Stand-in for the host framework's API.
package org.jetbrains.jps.model.artifact;

import java.util.List;
import org.jetbrains.jps.model.module.JpsModule;

public record JpsArtifact(String getName, String getOutputPath, List<JpsModule> getModules) {
}
