// Stand-in for the host framework's class index, in memory: each class's sources and the classes it uses.
package org.jetbrains.jps.builders.java.dependencyView;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.objectweb.asm.ClassReader;

public final class Mappings {
  private final Map<String, Set<File>> mySources = new HashMap<>();
  private final Map<String, Set<String>> myUsedClasses = new HashMap<>();

  /**
   * Ignores the folder and keeps everything in memory; the host's Mappings persists there.
   */
  public Mappings(File storageDir) {
  }

  public String associate(File classFile, File source) throws IOException {
    ClassReader reader = new ClassReader(Files.readAllBytes(classFile.toPath()));
    String className = reader.getClassName().replace('/', '.');
    Set<String> used = myUsedClasses.computeIfAbsent(className, k -> new HashSet<>());
    char[] buffer = new char[reader.getMaxStringLength()];
    for (int i = 1; i < reader.getItemCount(); i++) {
      int offset = reader.getItem(i);
      if (offset > 0 && reader.readByte(offset - 1) == 7) { // CONSTANT_Class
        used.add(reader.readUTF8(offset, buffer).replace('/', '.'));
      }
    }
    mySources.computeIfAbsent(className, k -> new LinkedHashSet<>()).add(source);
    return className;
  }

  public Collection<String> getUsedClasses(String className) {
    return myUsedClasses.getOrDefault(className, Set.of());
  }

  public Collection<File> getClassSources(String className) {
    return mySources.getOrDefault(className, Set.of());
  }

  public void close() {
  }
}
