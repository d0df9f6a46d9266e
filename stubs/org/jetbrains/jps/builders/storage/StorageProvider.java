// Stand-in for the host framework's API.
package org.jetbrains.jps.builders.storage;

import java.io.*;
import org.jetbrains.jps.incremental.storage.StorageOwner;

public abstract class StorageProvider<S extends StorageOwner> {
  public abstract S createStorage(File targetDataDir) throws IOException;
}
