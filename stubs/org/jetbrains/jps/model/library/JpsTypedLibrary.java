// Stand-in for the host framework's API.
package org.jetbrains.jps.model.library;

public interface JpsTypedLibrary<P> {
  P getProperties();
}
