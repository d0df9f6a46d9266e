// Stand-in for the host framework's API and its dependency enumerator.
package org.jetbrains.jps.model.java;

import com.intellij.openapi.util.Condition;
import java.io.File;
import java.util.*;
import org.jetbrains.jps.model.JpsProject;
import org.jetbrains.jps.model.java.compiler.JpsJavaCompilerConfiguration;
import org.jetbrains.jps.model.module.*;

public final class JpsJavaExtensionService {
  private static final JpsJavaExtensionService INSTANCE = new JpsJavaExtensionService();

  public static JpsJavaExtensionService getInstance() {
    return INSTANCE;
  }

  public JpsJavaCompilerConfiguration getCompilerConfiguration(JpsProject project) {
    return project.compilerConfiguration;
  }

  public JpsProject getOrCreateProjectExtension(JpsProject project) {
    return project;
  }

  public JpsJavaDependencyExtension getDependencyExtension(JpsDependencyElement element) {
    return element.extension;
  }

  public static Enumerator dependencies(JpsModule module) {
    return new Enumerator(module);
  }

  public static final class Enumerator {
    private final JpsModule myModule;
    private boolean myExportedOnly;
    private Condition<JpsDependencyElement> myCondition = element -> true;

    private Enumerator(JpsModule module) {
      myModule = module;
    }

    public Enumerator withoutSdk() {
      return this;
    }

    public Enumerator recursivelyExportedOnly() {
      myExportedOnly = true;
      return this;
    }

    public Enumerator satisfying(Condition<JpsDependencyElement> condition) {
      myCondition = condition;
      return this;
    }

    public Enumerator classes() {
      return this;
    }

    public Set<File> getRoots() {
      Set<File> roots = new LinkedHashSet<>();
      collect(myModule, roots, new HashSet<>());
      return roots;
    }

    private void collect(JpsModule module, Set<File> roots, Set<JpsModule> visited) {
      if (!visited.add(module)) {
        return;
      }
      for (JpsDependencyElement element : module.dependencies) {
        boolean exported = module == myModule || !myExportedOnly || element.extension == null || element.extension.isExported();
        if (exported && myCondition.value(element)) {
          roots.addAll(element.roots);
          // The recursion into module dependencies runs whether or not recursivelyExportedOnly was
          // called, while the real enumerator lists only direct dependencies unless asked to
          // recurse.
          if (element.module != null) {
            collect(element.module, roots, visited);
          }
        }
      }
    }
  }
}
