/*
 * Drives JSP validation end to end through JspValidationExample.build in a temporary folder that
 * holds the web pages, sources and build data. Tests write pages, may map them to source files so
 * errors are reported at the source paths, run a build, and check the printed messages or the
 * stored dependency state. The defaults name Jasper 11, this JVM's class path as the Jasper class
 * path and the running JDK as the SDK. Tests change those fields, the target or the data manager
 * before building.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import static org.jetbrains.jps.javaee.build.jspValidation.JasperValidator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.intellij.openapi.util.Pair;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import org.jetbrains.jps.builders.artifacts.impl.ArtifactOutToSourceStorageProvider;
import org.jetbrains.jps.builders.java.dependencyView.Mappings;
import org.jetbrains.jps.cmdline.ProjectDescriptor;
import org.jetbrains.jps.dependency.GraphConfiguration;
import org.jetbrains.jps.incremental.artifacts.*;
import org.jetbrains.jps.incremental.storage.BuildDataManager;
import org.jetbrains.jps.javaee.example.JspValidationExample;
import org.jetbrains.jps.model.JpsProject;
import org.jetbrains.jps.model.artifact.JpsArtifact;
import org.jetbrains.jps.model.java.*;
import org.jetbrains.jps.model.library.sdk.JpsSdk;
import org.jetbrains.jps.model.module.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JasperValidatorTest {
  /**
   * VALIDATING is the whole output of a build that validates pages without errors, while a build
   * that validates nothing prints an empty string.
   */
  private static final String CLASS_PATH = System.getProperty("java.class.path"), VALIDATING = "PROGRESS Validating JSP files...";
  private final File dir;
  private final JpsProject project = new JpsProject();
  /**
   * The map is a mutable copy, so one test can remove a key and put it back.
   */
  private final Map<String, String> parameters = new HashMap<>(Map.of(JASPER_VERSION_KEY, "11", JASPER_CLASSPATH, CLASS_PATH));
  private BuildDataManager dataManager;
  private JspValidationTarget target;

  JasperValidatorTest(@TempDir File dir) {
    this.dir = dir;
    target = target("web", List.of());
    dataManager = newDataManager();
    project.sdkReference = () -> () -> new JpsSdk<>(System.getProperty("java.home"), System.getProperty("java.version"));
  }

  private File page(String name, String text) throws Exception {
    // Pages go under web/, the artifact's output folder, and folders such as WEB-INF are created
    // as needed.
    File file = new File(dir, "web/" + name);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
    return file;
  }

  private BuildDataManager newDataManager() {
    // The same data folder is used each time, so a new manager reads what a closed one wrote.
    return new BuildDataManager(dir.toPath().resolve("data"), new Mappings(null), new GraphConfiguration());
  }

  private JspValidationTarget target(String web, List<JpsModule> modules, JpsArtifact... ears) {
    // The artifact is always named web; its output folder is dir/web unless another folder is
    // given.
    return new JspValidationTarget(new JpsArtifact("web", dir + "/" + web, modules), List.of(ears));
  }

  private String build(List<File> dirty, Path... removed) throws Exception {
    // Each build message is printed on its own line through toString; removed paths go to the
    // holder as removed files.
    StringJoiner output = new StringJoiner("\n");
    JspValidationExample.build(new ProjectDescriptor(project, dataManager), target, parameters, dirty, List.of(removed),
                               message -> output.add(message.toString()));
    return output.toString();
  }

  private List<Pair<String, Long>> state(File page) throws Exception {
    // Stored state is keyed by the page's absolute path.
    return dataManager.getStorage(target, JspDependenciesStorageProvider.INSTANCE).getState(page.getPath());
  }

  private File mapToSource(File page) throws Exception {
    File source = new File(dir, "src/" + page.getName());
    // Maps the page's output path to a source of the same name under src/, so web/bad.jsp is
    // reported as src/bad.jsp.
    dataManager.getStorage(new ArtifactBuildTarget(target.getArtifact()), ArtifactOutToSourceStorageProvider.INSTANCE)
      .update(page.getPath(), List.of(new ArtifactOutputToSourceMapping.SourcePathAndRootIndex(source.getPath())));
    return source;
  }

  private List<File> bad() throws Exception {
    return List.of(page("bad.jsp", "<html>\n<%@ page import=\"java.util.*\"\n"));
  }

  @Test
  void reportsErrorsAtSourceLinesAndStoresIncludes() throws Exception {
    // head.jspf uses a variable that only index.jsp declares, so it cannot compile alone; no error
    // names it, and it becomes index's first stored dependency.
    File index = page("index.jsp", "<% String title = \"a\"; %>\n<%@ include file=\"/WEB-INF/head.jspf\" %>\n");
    File head = page("WEB-INF/head.jspf", "<%= title.length() %>\n");
    File bad = bad().get(0), javaBad = page("java.jsp", "<html>\n\n<% int x = \"s\"; %>\n");
    File badSource = mapToSource(bad), javaSource = mapToSource(javaBad);
    String output = build(List.of(index, head, bad, javaBad));
    assertTrue(output.contains("ERROR " + badSource + ":2:1: Unterminated [<%@ page] tag"), output);
    assertTrue(output.contains("ERROR " + javaSource + ":3:0: Type mismatch"), output);
    assertFalse(output.contains("head.jspf"), output);
    assertEquals(head.getPath(), state(index).get(0).first);
  }

  @Test
  void revalidatesPageOnceWhenItsIncludesChange() throws Exception {
    File index = page("index.jsp", "<%@ include file=\"a.jspf\" %><%@ include file=\"b.jspf\" %>");
    File a = page("a.jspf", "a"), b = page("b.jspf", "b"), other = page("other.jsp", "c");
    build(List.of(index, a, b, other));
    // Reopening the data manager checks that the stored state survives; with nothing changed, the
    // build prints nothing.
    dataManager.close();
    dataManager = newDataManager();
    assertEquals("", build(List.of()));
    // Both of index's includes get a timestamp other than the stored one, and no dirty files are
    // passed, yet the output is a single progress line.
    a.setLastModified(1000);
    b.setLastModified(1000);
    assertEquals(VALIDATING, build(List.of()));
    // Removing other.jsp drops its stored state.
    build(List.of(), other.toPath());
    assertNull(state(other));
  }

  @Test
  void runnerPrintsProtocol() throws Exception {
    File good = page("good.jsp", "<%@ include file=\"/WEB-INF/h.jspf\" %>"), bad = bad().get(0);
    page("WEB-INF/h.jspf", "h");
    // Runs the runner as its own process, rooted at dir/web, with classes going to dir/out and
    // package jsp.
    Process process = new ProcessBuilder("java", "-cp", CLASS_PATH, "com.intellij.rt.jasper2.Jasper2Runner", "-source", "12",
                                         "-target", "12", "-d", dir + "/out", "-mapped", "-compile", "-uriroot", dir + "/web", "-p", "jsp").start();
    // An empty line, then the page paths; closing the stream lets the runner start compiling.
    process.getOutputStream().write(("\n" + good + "\n" + bad + "\n").getBytes());
    process.getOutputStream().close();
    // Jasper names the bad page as a file URL and escapes < as &lt;, and the runner passes both
    // through unchanged.
    assertEquals("VALIDATING\n" + good + "\nVALIDATE-SUCCESS\n/good.jsp\n" + dir + "/out/jsp/good_jsp.class\n1\n/WEB-INF/h.jspf\n" +
                 "VALIDATING\n" + bad + "\nVALIDATE-ERROR\n" + bad.toURI().toURL() + "\n2\n1\nUnterminated [&lt;%@ page] tag\nEND-MESSAGE\n",
                 new String(process.getInputStream().readAllBytes()));
  }

  @Test
  void runsNothingWithoutJasperOrJdk() throws Exception {
    for (String key : List.of(JASPER_VERSION_KEY, JASPER_CLASSPATH)) {
      // Building without either parameter prints nothing, and each key is put back before the
      // next; a null SDK does the same.
      String value = parameters.remove(key);
      assertEquals("", build(bad()));
      parameters.put(key, value);
    }
    project.sdkReference = () -> null;
    assertEquals("", build(bad()));
  }

  @Test
  void warnsAboutLanguageLevelAboveTwelve() throws Exception {
    // With language level 17, a warning comes first and validation still runs with level 12.
    project.languageLevel = LanguageLevel.JDK_17;
    String output = build(bad());
    assertTrue(output.startsWith("WARNING Java 17 is not supported by the JSP validator, Java 12 will be used instead"), output);
    assertTrue(output.contains("bad.jsp:2:1: Unterminated"), output);
  }

  @Test
  void reportsRunnerFailure() throws Exception {
    // No web folder exists at dir/missing, so the runner's exit code and message come back as a
    // single error.
    target = target("missing", List.of());
    assertEquals("ERROR Jasper process finished with exit code 1:\nThe -uriroot option must specify a pre-existing directory",
                 build(bad()));
  }

  @Test
  void skipsExcludedFiles() throws Exception {
    // Excluding the src folder, which holds the mapped source, suppresses the bad page's error.
    project.compilerConfiguration.validationExcludes.excluded.add(mapToSource(bad().get(0)).getParentFile());
    assertEquals("", build(bad()));
  }

  @Test
  void findsClassesOutsideArtifactAndTheirSources() throws Exception {
    // Bean is compiled into dir/classes and packed into ear/lib/b.jar for the ear case below.
    File source = page("com/acme/Bean.java", "package com.acme; public class Bean {}"), classes = new File(dir, "classes");
    new File(dir, "ear/lib").mkdirs();
    javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.getPath());
    java.util.spi.ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", dir + "/ear/lib/b.jar", "-C", classes.getPath(), ".");
    // Bean's source is recorded in both the dependency graph and the mappings.
    dataManager.getDependencyGraph().associate("com.acme.Bean", source.toPath());
    dataManager.getMappings().associate(new File(classes, "com/acme/Bean.class"), source);
    var page = List.of(page("bean.jsp", "<%= new com.acme.Bean() %>"));
    var module = new JpsModule(new File(dir, "out"));
    // A module with a PROVIDED dependency on the classes folder gives the page access to Bean.
    module.dependencies.add(new JpsDependencyElement(module, new JpsJavaDependencyExtension(JpsJavaDependencyScope.PROVIDED, false), null, classes));
    target = target("web", List.of(module));
    // With the property set first to true and then to false, each build must store Bean's source
    // among the page's dependencies.
    for (String depGraph : List.of("true", "false")) {
      System.setProperty("jps.use.dependency.graph", depGraph);
      assertEquals(VALIDATING, build(page));
      assertTrue(state(page.get(0)).stream().anyMatch(dependency -> dependency.first.equals(source.getPath())), depGraph);
    }
    System.clearProperty("jps.use.dependency.graph");
    // Without the module, an ear whose lib holds the jar still lets the page validate.
    target = target("web", List.of(), new JpsArtifact("ear", dir + "/ear", List.of()));
    assertEquals(VALIDATING, build(page));
  }
}
