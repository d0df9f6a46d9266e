/*
 * Builds a page's dependency record from the paths of its included files plus the class sources
 * that a subclass finds in its class file. The full list puts the included files first and the
 * class sources after them.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Computes what a compiled JSP depends on: the files it includes and the sources of the classes it uses.
 */
public abstract class JspFileDependenciesAnalyzer {
  public @NotNull JspFileDependenciesData analyzeDependencies(@NotNull File jspFile, @NotNull String classFilePath,
                                                              String[] pathsToIncludedFiles) throws IOException {
    List<File> includedFiles = new ArrayList<>();
    // A null array of included paths throws NullPointerException here.
    for (String path : pathsToIncludedFiles) {
      includedFiles.add(new File(path));
    }
    List<File> dependencies = new ArrayList<>(includedFiles);
    dependencies.addAll(getSourcesOfUsedClasses(jspFile, new File(classFilePath)));
    return new JspFileDependenciesData(jspFile, dependencies, includedFiles);
  }

  protected abstract @NotNull Collection<File> getSourcesOfUsedClasses(@NotNull File jspFile, @NotNull File classFile) throws IOException;

  /**
   * There is nothing to release by default; MappingsBasedDependenciesAnalyzer overrides this.
   */
  public void close() {
  }
}
