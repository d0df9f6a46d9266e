// Stand-in for the host framework's API, kept in memory.
package org.jetbrains.jps.incremental.artifacts;

import java.io.IOException;
import java.util.*;
import org.jetbrains.jps.incremental.storage.StorageOwner;

public final class ArtifactOutputToSourceMapping implements StorageOwner {
  private final Map<String, List<SourcePathAndRootIndex>> myMapping = new HashMap<>();

  public void update(String outputPath, List<SourcePathAndRootIndex> sources) {
    myMapping.put(outputPath, sources);
  }

  public List<SourcePathAndRootIndex> getState(String outputPath) throws IOException {
    return myMapping.get(outputPath);
  }

  @Override
  public void close() {
  }

  public record SourcePathAndRootIndex(String getPath) {
  }
}
