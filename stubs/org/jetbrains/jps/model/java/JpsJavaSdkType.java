// Stand-in for the host framework's API.
package org.jetbrains.jps.model.java;

import java.io.File;
import org.jetbrains.jps.model.library.sdk.JpsSdk;

public final class JpsJavaSdkType {
  public static final JpsJavaSdkType INSTANCE = new JpsJavaSdkType();

  public static String getJavaExecutable(JpsSdk<?> sdk) {
    // Always bin/java; the host adds .exe on Windows.
    return new File(sdk.getHomePath(), "bin/java").getAbsolutePath();
  }
}
