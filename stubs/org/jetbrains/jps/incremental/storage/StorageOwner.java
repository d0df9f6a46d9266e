// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.storage;

import java.io.IOException;

public interface StorageOwner {
  void close() throws IOException;
}
