// Stand-in for the utility library.
package com.intellij.openapi.util;

/**
 * Unlike the library's Pair, there is no equals or hashCode, so pairs compare by identity.
 */
public final class Pair<A, B> {
  public final A first;
  public final B second;

  private Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }
}
