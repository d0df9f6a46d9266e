// Stand-in for the utility library.
package com.intellij.openapi.util;

public final class Comparing {
  public static boolean strEqual(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }
}
