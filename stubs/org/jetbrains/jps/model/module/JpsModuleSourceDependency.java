// Stand-in for the host framework's API: a module's own output.
package org.jetbrains.jps.model.module;

import java.io.File;

public final class JpsModuleSourceDependency extends JpsDependencyElement {
  JpsModuleSourceDependency(JpsModule module, File output) {
    super(module, null, null, output);
  }
}
