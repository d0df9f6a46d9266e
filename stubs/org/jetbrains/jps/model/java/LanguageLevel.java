// Stand-in for the host framework's API.
package org.jetbrains.jps.model.java;

import com.intellij.util.lang.JavaVersion;

public enum LanguageLevel {
  /**
   * Only five levels exist here, while the real LanguageLevel enum spans every Java release.
   */
  JDK_1_8(8), JDK_11(11), JDK_12(12), JDK_17(17), JDK_21(21);

  private final int myFeature;

  LanguageLevel(int feature) {
    myFeature = feature;
  }

  public JavaVersion toJavaVersion() {
    return JavaVersion.compose(myFeature);
  }
}
