// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.artifacts;

import org.jetbrains.jps.builders.*;
import org.jetbrains.jps.model.artifact.JpsArtifact;

public final class ArtifactBuildTarget extends BuildTarget<BuildRootDescriptor> {
  private static final BuildTargetType<ArtifactBuildTarget> TYPE = new BuildTargetType<>("artifact");
  private final JpsArtifact myArtifact;

  public ArtifactBuildTarget(JpsArtifact artifact) {
    super(TYPE);
    myArtifact = artifact;
  }

  @Override
  public String getId() {
    return myArtifact.getName();
  }
}
