// Stand-in for the utility library.
package com.intellij.openapi.util.io;

import java.io.FileFilter;

public final class FileFilters {
  public static FileFilter withExtension(String extension) {
    return file -> file.getName().endsWith("." + extension);
  }
}
