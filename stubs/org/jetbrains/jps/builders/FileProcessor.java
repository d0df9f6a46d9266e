// Stand-in for the host framework's API.
package org.jetbrains.jps.builders;

import java.io.File;

public interface FileProcessor<R extends BuildRootDescriptor, T extends BuildTarget<R>> {
  boolean apply(T target, File file, R root);
}
