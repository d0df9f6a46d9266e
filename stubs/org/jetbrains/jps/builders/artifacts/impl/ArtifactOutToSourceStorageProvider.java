// Stand-in for the host framework's API.
package org.jetbrains.jps.builders.artifacts.impl;

import java.io.File;
import org.jetbrains.jps.builders.storage.StorageProvider;
import org.jetbrains.jps.incremental.artifacts.ArtifactOutputToSourceMapping;

public final class ArtifactOutToSourceStorageProvider extends StorageProvider<ArtifactOutputToSourceMapping> {
  public static final ArtifactOutToSourceStorageProvider INSTANCE = new ArtifactOutToSourceStorageProvider();

  @Override
  public ArtifactOutputToSourceMapping createStorage(File targetDataDir) {
    // targetDataDir is ignored and a fresh in-memory mapping is returned, while the real provider
    // opens a mapping persisted under that directory.
    return new ArtifactOutputToSourceMapping();
  }
}
