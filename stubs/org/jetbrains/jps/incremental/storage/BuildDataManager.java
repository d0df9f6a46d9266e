// Stand-in for the host framework's API; it plays its BuildDataPaths too.
package org.jetbrains.jps.incremental.storage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.*;
import org.jetbrains.jps.builders.BuildTarget;
import org.jetbrains.jps.builders.java.dependencyView.Mappings;
import org.jetbrains.jps.builders.storage.StorageProvider;
import org.jetbrains.jps.dependency.GraphConfiguration;

public record BuildDataManager(Path dataRoot, Mappings getMappings, GraphConfiguration getDependencyGraph,
                               Map<List<Object>, StorageOwner> storages) {
  public BuildDataManager(Path dataRoot, Mappings mappings, GraphConfiguration dependencyGraph) {
    this(dataRoot, mappings, dependencyGraph, new HashMap<>());
  }

  public BuildDataManager getDataPaths() {
    return this;
  }

  public Path getTargetDataRootDir(BuildTarget<?> target) {
    return dataRoot.resolve(target.getTargetType().getTypeId()).resolve(target.getId());
  }

  @SuppressWarnings("unchecked")
  public synchronized <S extends StorageOwner> S getStorage(BuildTarget<?> target, StorageProvider<S> provider) throws IOException {
    Path dir = getTargetDataRootDir(target);
    List<Object> key = List.of(dir, provider);
    if (!storages.containsKey(key)) {
      storages.put(key, provider.createStorage(dir.toFile()));
    }
    return (S)storages.get(key);
  }

  public void close() throws IOException {
    for (StorageOwner storage : storages.values()) {
      storage.close();
    }
  }
}
