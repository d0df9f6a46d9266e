// Stand-in for the host framework's API: a file is excluded when it or a folder above it is listed.
package org.jetbrains.jps.model.java.compiler;

import java.io.File;
import java.util.*;

public final class JpsCompilerExcludes {
  public final Set<File> excluded = new HashSet<>();

  public boolean isExcluded(File file) {
    for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
      if (excluded.contains(f)) {
        return true;
      }
    }
    return false;
  }
}
