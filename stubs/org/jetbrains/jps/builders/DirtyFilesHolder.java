// Stand-in for the host framework's API; the host hands it to a builder.
package org.jetbrains.jps.builders;

import java.nio.file.Path;
import java.util.Collection;

public interface DirtyFilesHolder<R extends BuildRootDescriptor, T extends BuildTarget<R>> {
  void processDirtyFiles(FileProcessor<R, T> processor);

  Collection<Path> getRemoved(T target);
}
