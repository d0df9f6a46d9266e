// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental;

import java.io.File;

public final class FSOperations {
  public static long lastModified(File file) {
    return file.lastModified();
  }
}
