// Stand-in for the utility library.
package com.intellij.openapi.util.io;

import java.io.*;

public final class FileUtil {
  public static boolean createDirectory(File dir) {
    return dir.mkdirs() || dir.isDirectory();
  }

  public static char[] adaptiveLoadText(Reader reader) throws IOException {
    CharArrayWriter writer = new CharArrayWriter();
    reader.transferTo(writer);
    return writer.toCharArray();
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar);
  }
}
