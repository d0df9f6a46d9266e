// Stand-in for the utility library.
package com.intellij.openapi.util;

public interface Condition<T> {
  boolean value(T t);
}
