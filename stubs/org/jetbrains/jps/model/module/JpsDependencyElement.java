// Stand-in for the host framework's API: a library's class roots, or the module it points at.
package org.jetbrains.jps.model.module;

import java.io.File;
import java.util.List;
import org.jetbrains.jps.model.java.JpsJavaDependencyExtension;

public class JpsDependencyElement {
  public final JpsJavaDependencyExtension extension;
  public final JpsModule module;
  public final List<File> roots;
  private final JpsModule myContainingModule;

  public JpsDependencyElement(JpsModule containingModule, JpsJavaDependencyExtension extension, JpsModule module, File... roots) {
    myContainingModule = containingModule;
    this.extension = extension;
    this.module = module;
    this.roots = List.of(roots);
  }

  public JpsModule getContainingModule() {
    return myContainingModule;
  }
}
