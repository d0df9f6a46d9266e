// Stand-in for the annotations library.
package org.jetbrains.annotations;

public final class ApiStatus {
  public @interface Internal {
  }
}
