/*
 * Finds the sources of classes a compiled JSP uses through two Mappings. A private one, stored in
 * classFileDataDir, records the page's class file and lists what it uses; the project's maps each
 * used class to its source files.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.builders.java.dependencyView.Mappings;

public final class MappingsBasedDependenciesAnalyzer extends JspFileDependenciesAnalyzer {
  private final Mappings myMappings;
  private final Mappings myProjectMappings;

  public MappingsBasedDependenciesAnalyzer(@NotNull File classFileDataDir, @NotNull Mappings projectMappings) {
    myMappings = new Mappings(classFileDataDir);
    myProjectMappings = projectMappings;
  }

  @Override
  protected @NotNull Collection<File> getSourcesOfUsedClasses(@NotNull File jspFile, @NotNull File classFile) throws IOException {
    // Associating the class file with the page yields the class name that the used-class lookup
    // needs.
    String className = myMappings.associate(classFile, jspFile);
    List<File> sources = new ArrayList<>();
    for (String usedClass : myMappings.getUsedClasses(className)) {
      sources.addAll(myProjectMappings.getClassSources(usedClass));
    }
    return sources;
  }

  @Override
  public void close() {
    // Only the private mappings are closed; the project's belong to the caller.
    myMappings.close();
  }
}
