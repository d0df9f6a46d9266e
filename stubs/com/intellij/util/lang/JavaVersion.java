// Stand-in for the utility library: the feature release number only.
package com.intellij.util.lang;

import java.util.regex.*;

public final class JavaVersion {
  private static final Pattern VERSION = Pattern.compile("(?:1\\.)?(\\d+)([._+-].*)?");
  public final int feature;

  private JavaVersion(int feature) {
    this.feature = feature;
  }

  public static JavaVersion compose(int feature) {
    return new JavaVersion(feature);
  }

  public static JavaVersion tryParse(String versionString) {
    Matcher matcher = VERSION.matcher(String.valueOf(versionString));
    return matcher.matches() ? compose(Integer.parseInt(matcher.group(1))) : null;
  }

  @Override
  public String toString() {
    return String.valueOf(feature);
  }
}
