/*
 * Runs one incremental build from the command line. main reads the file list saved by the previous
 * run and that file's modification time, then walks the web folder for .jsp, .jspx and .jspf
 * files. Files modified after that time count as dirty, and listed paths that no longer exist
 * count as removed; both go to build. build wraps them in a DirtyFilesHolder and hands it to every
 * ServiceLoader builder that handles the JSP validation target type. The list file is written
 * last, so its timestamp becomes the next run's reference point.
 */
package org.jetbrains.jps.javaee.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.catalina.util.ServerInfo;
import org.jetbrains.jps.builders.*;
import org.jetbrains.jps.builders.java.dependencyView.Mappings;
import org.jetbrains.jps.cmdline.ProjectDescriptor;
import org.jetbrains.jps.dependency.GraphConfiguration;
import org.jetbrains.jps.incremental.*;
import org.jetbrains.jps.incremental.messages.BuildMessage;
import org.jetbrains.jps.incremental.storage.BuildDataManager;
import org.jetbrains.jps.javaee.build.jspValidation.*;
import org.jetbrains.jps.model.JpsProject;
import org.jetbrains.jps.model.artifact.JpsArtifact;
import org.jetbrains.jps.model.library.sdk.JpsSdk;

/**
 * Stand-in for the host build framework: one build of the exploded web application WEB, with the file state and the
 * dependency store kept in WORK. Usage: {@code JspValidationExample WEB WORK}.
 */
public final class JspValidationExample {
  public static void main(String[] args) throws IOException {
    File web = new File(args[0]).getAbsoluteFile();
    File state = new File(args[1], "files.txt");
    // lastModified gives 0 when files.txt does not exist, so on a first run every file with a
    // positive timestamp counts as dirty.
    long lastRun = state.lastModified();
    // With no saved list there is nothing to compare against, so the first run reports no removed
    // files.
    List<String> lastFiles = state.exists() ? Files.readAllLines(state.toPath()) : List.of();
    JpsProject project = new JpsProject();
    // The project's SDK is the JDK running this program, named by its home folder and version.
    project.sdkReference = () -> () -> new JpsSdk<>(System.getProperty("java.home"), System.getProperty("java.version"));
    JspValidationTarget target = new JspValidationTarget(new JpsArtifact("web", web.getPath(), List.of()), List.of());
    List<File> files;
    try (Stream<Path> walk = Files.walk(web.toPath())) {
      // The root descriptor's filter keeps only names ending in .jsp, .jspx or .jspf, so this list
      // is also the one saved for the next run's removal check.
      files = walk.map(Path::toFile).filter(new JspValidationRootDescriptor(target).createFileFilter()::accept).toList();
    }
    BuildDataManager dataManager = new BuildDataManager(Path.of(args[1], "data"), new Mappings(null), new GraphConfiguration());
    // Builders receive the Tomcat server number as the Jasper version and this JVM's class path as
    // the Jasper class path.
    build(new ProjectDescriptor(project, dataManager), target,
          Map.of(JasperValidator.JASPER_VERSION_KEY, ServerInfo.getServerNumber(), JasperValidator.JASPER_CLASSPATH, System.getProperty("java.class.path")),
          files.stream().filter(file -> file.lastModified() > lastRun).toList(),
          lastFiles.stream().filter(path -> !new File(path).exists()).map(Path::of).toList(), System.out::println);
    // Closing the data manager here writes its storages, including the JSP dependencies, before
    // the run ends.
    dataManager.close();
    // Absolute paths are saved one per line; the next run reads them back to find pages that were
    // deleted since.
    Files.write(state.toPath(), files.stream().map(File::getPath).toList());
  }

  /**
   * Hands the target with its dirty and removed files to each registered builder of JSP validation targets.
   */
  @SuppressWarnings("unchecked")
  public static void build(ProjectDescriptor descriptor, JspValidationTarget target, Map<String, String> parameters,
                           Collection<File> dirty, Collection<Path> removed, Consumer<BuildMessage> messages) throws IOException {
    JspValidationRootDescriptor root = new JspValidationRootDescriptor(target);
    // The holder feeds each dirty file to the processor with the same target and the single root;
    // removed paths are returned whatever target is asked for.
    DirtyFilesHolder<JspValidationRootDescriptor, JspValidationTarget> holder = new DirtyFilesHolder<>() {
      @Override
      public void processDirtyFiles(FileProcessor<JspValidationRootDescriptor, JspValidationTarget> processor) {
        dirty.forEach(file -> processor.apply(target, file, root));
      }

      @Override
      public Collection<Path> getRemoved(JspValidationTarget target) {
        return removed;
      }
    };
    // Builder services are found through ServiceLoader, which is how JavaeeBuilderService and its
    // JasperValidator come into play.
    for (BuilderService service : ServiceLoader.load(BuilderService.class)) {
      for (TargetBuilder<?, ?> builder : service.createBuilders()) {
        // The unchecked cast rests on this check, so builders for other target types are skipped.
        // Each matching builder gets a new CompileContext with the same parameters and message
        // sink, plus an anonymous BuildOutputConsumer that overrides nothing.
        if (builder.getTargetTypes().contains(JspValidationTarget.TYPE)) {
          ((TargetBuilder<JspValidationRootDescriptor, JspValidationTarget>)builder)
            .build(target, holder, new BuildOutputConsumer() {}, new CompileContext(descriptor, parameters, () -> false, messages));
        }
      }
    }
  }
}
