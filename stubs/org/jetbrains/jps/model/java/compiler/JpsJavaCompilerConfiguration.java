// Stand-in for the host framework's API; it plays its current compiler options too.
package org.jetbrains.jps.model.java.compiler;

public final class JpsJavaCompilerConfiguration {
  public final JpsCompilerExcludes validationExcludes = new JpsCompilerExcludes();
  public int MAXIMUM_HEAP_SIZE = 700;

  public JpsCompilerExcludes getValidationExcludes() {
    return validationExcludes;
  }

  public JpsJavaCompilerConfiguration getCurrentCompilerOptions() {
    return this;
  }
}
