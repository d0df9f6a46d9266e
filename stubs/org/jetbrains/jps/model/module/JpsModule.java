// Stand-in for the host framework's API.
package org.jetbrains.jps.model.module;

import java.io.File;
import java.util.*;

public final class JpsModule {
  public final List<JpsDependencyElement> dependencies = new ArrayList<>();

  public JpsModule(File output) {
    dependencies.add(new JpsModuleSourceDependency(this, output));
  }
}
