/*
 * Finds the sources of the classes a compiled JSP refers to. It scans the class file's constant
 * pool with ASM and asks the dependency graph configuration for the sources of each class name it
 * finds.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.dependency.GraphConfiguration;
import org.objectweb.asm.ClassReader;

public final class DepGraphBasedDependenciesAnalyzer extends JspFileDependenciesAnalyzer {
  private final GraphConfiguration myGraphConfig;

  public DepGraphBasedDependenciesAnalyzer(@NotNull GraphConfiguration graphConfig) {
    myGraphConfig = graphConfig;
  }

  @Override
  protected @NotNull Collection<File> getSourcesOfUsedClasses(@NotNull File jspFile, @NotNull File classFile) throws IOException {
    ClassReader reader = new ClassReader(Files.readAllBytes(classFile.toPath()));
    // The buffer is sized to the longest constant string, so readUTF8 can decode any entry.
    char[] buffer = new char[reader.getMaxStringLength()];
    List<File> sources = new ArrayList<>();
    // Constant pool index 0 is never used. An offset of 0 marks the unused slot after a long or
    // double constant, and getItem points just past each entry's tag byte, so the tag is read one
    // byte earlier.
    for (int i = 1; i < reader.getItemCount(); i++) {
      int offset = reader.getItem(i);
      if (offset > 0 && reader.readByte(offset - 1) == 7) { // CONSTANT_Class
        // Internal names use slashes, so com/acme/Bean is looked up as com.acme.Bean. A source
        // reached through several classes is added once per class.
        for (Path source : myGraphConfig.getSources(reader.readUTF8(offset, buffer).replace('/', '.'))) {
          sources.add(source.toFile());
        }
      }
    }
    return sources;
  }
}
