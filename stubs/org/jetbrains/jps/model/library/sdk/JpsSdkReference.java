// Stand-in for the host framework's API.
package org.jetbrains.jps.model.library.sdk;

import org.jetbrains.jps.model.library.JpsTypedLibrary;

public interface JpsSdkReference<P> {
  JpsTypedLibrary<JpsSdk<P>> resolve();
}
