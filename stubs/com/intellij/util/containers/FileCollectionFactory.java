// Stand-in for the utility library: files compared by canonical path.
package com.intellij.util.containers;

import java.io.*;
import java.util.*;

public final class FileCollectionFactory {
  private static final Comparator<File> CANONICAL = Comparator.comparing(file -> {
    try {
      return file.getCanonicalPath();
    }
    catch (IOException e) {
      return file.getAbsolutePath();
    }
  });

  public static Set<File> createCanonicalFileSet() {
    return new TreeSet<>(CANONICAL);
  }

  public static <V> Map<File, V> createCanonicalFileMap() {
    return new TreeMap<>(CANONICAL);
  }
}
