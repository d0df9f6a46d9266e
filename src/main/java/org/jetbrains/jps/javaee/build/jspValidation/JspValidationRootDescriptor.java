package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.io.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.builders.BuildRootDescriptor;

/**
 * The output folder of the target's web artifact; JSP pages, JSP documents and fragments under it are validated.
 */
public final class JspValidationRootDescriptor extends BuildRootDescriptor {
  private final File myRoot;

  public JspValidationRootDescriptor(@NotNull JspValidationTarget target) {
    myRoot = new File(target.getArtifact().getOutputPath());
  }

  @Override
  public @NotNull File getRootFile() {
    return myRoot;
  }

  @Override
  public @NotNull FileFilter createFileFilter() {
    // Whole, case-sensitive name: a.jsp, a.jspx and a.jspf pass; a.JSP and a.jsp.bak do not.
    return file -> file.getName().matches(".*\\.jsp[xf]?");
  }
}
