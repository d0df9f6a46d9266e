// Stand-in for the host framework's API.
package org.jetbrains.jps.builders;

import java.io.*;

public abstract class BuildRootDescriptor {
  public abstract File getRootFile();

  public FileFilter createFileFilter() {
    return file -> true;
  }
}
