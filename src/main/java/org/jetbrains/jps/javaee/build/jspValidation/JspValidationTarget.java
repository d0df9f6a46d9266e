/*
 * A build target for JSP validation, one per web artifact. It is identified by the artifact name
 * and also carries the ear artifacts passed with it.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.builders.BuildTarget;
import org.jetbrains.jps.builders.BuildTargetType;
import org.jetbrains.jps.model.artifact.JpsArtifact;

public final class JspValidationTarget extends BuildTarget<JspValidationRootDescriptor> {
  /**
   * Builders and services are matched against this type, whose id is jsp-validation.
   */
  public static final BuildTargetType<JspValidationTarget> TYPE = new BuildTargetType<>("jsp-validation");
  private final JpsArtifact myArtifact;
  private final List<JpsArtifact> myParentEars;

  public JspValidationTarget(@NotNull JpsArtifact artifact, @NotNull List<JpsArtifact> parentEars) {
    super(TYPE);
    myArtifact = artifact;
    // The test passes an ear whose lib folder holds a jar with a class the page uses.
    myParentEars = parentEars;
  }

  @Override
  public @NotNull String getId() {
    return myArtifact.getName();
  }

  public @NotNull JpsArtifact getArtifact() {
    return myArtifact;
  }

  public @NotNull List<JpsArtifact> getParentEars() {
    return myParentEars;
  }
}
