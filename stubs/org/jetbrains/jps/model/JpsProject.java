// Stand-in for the host framework's API; it plays its JDK reference table and Java extension too.
package org.jetbrains.jps.model;

import org.jetbrains.jps.model.java.*;
import org.jetbrains.jps.model.java.compiler.JpsJavaCompilerConfiguration;
import org.jetbrains.jps.model.library.sdk.JpsSdkReference;

public final class JpsProject {
  public final JpsJavaCompilerConfiguration compilerConfiguration = new JpsJavaCompilerConfiguration();
  public JpsSdkReference<JpsDummyElement> sdkReference;
  public LanguageLevel languageLevel;

  public JpsProject getSdkReferencesTable() {
    return this;
  }

  /**
   * Ignores the type; the host keeps one reference per SDK type.
   */
  public JpsSdkReference<JpsDummyElement> getSdkReference(JpsJavaSdkType type) {
    return sdkReference;
  }

  public LanguageLevel getLanguageLevel() {
    return languageLevel;
  }
}
