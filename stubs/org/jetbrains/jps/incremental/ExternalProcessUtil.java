// Stand-in for the host framework's API; the class path always goes on the command line.
package org.jetbrains.jps.incremental;

import java.io.File;
import java.util.*;

public final class ExternalProcessUtil {
  public static List<String> buildJavaCommandLine(String java, String mainClass, List<String> bootClasspath, List<String> classpath,
                                                  List<String> vmParams, List<String> programParams, boolean useCommandLineWrapper,
                                                  boolean useClasspathJar) {
    // Ignores bootClasspath, which the host's version passes to the JVM.
    List<String> commandLine = new ArrayList<>(List.of(java));
    commandLine.addAll(vmParams);
    commandLine.addAll(List.of("-classpath", String.join(File.pathSeparator, classpath), mainClass));
    commandLine.addAll(programParams);
    return commandLine;
  }
}
