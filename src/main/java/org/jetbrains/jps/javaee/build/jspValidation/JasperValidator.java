/*
 * Runs the Jasper2 JSP compiler in a separate JVM to validate the JSP files of a web artifact, and
 * reports its errors as build messages. The build method first works out which JSPs to check:
 * those that are dirty, plus any whose stored dependency timestamps no longer match. It then drops
 * excluded sources, builds the JVM options, classpath and Jasper arguments, and hands the command
 * line to runJasper. runJasper writes the file list to the process's stdin and reads stdout and
 * stderr on pool threads. After a zero exit it publishes the buffered errors and stores each
 * validated JSP's dependencies with their timestamps for the next incremental build.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileFilters;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.rt.jasper2.LineReader;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.FileCollectionFactory;
import com.intellij.util.lang.JavaVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.builders.BuildOutputConsumer;
import org.jetbrains.jps.builders.DirtyFilesHolder;
import org.jetbrains.jps.builders.FileProcessor;
import org.jetbrains.jps.builders.artifacts.impl.ArtifactOutToSourceStorageProvider;
import org.jetbrains.jps.builders.java.JavaBuilderUtil;
import org.jetbrains.jps.dependency.GraphConfiguration;
import org.jetbrains.jps.incremental.CompileContext;
import org.jetbrains.jps.incremental.ExternalProcessUtil;
import org.jetbrains.jps.incremental.FSOperations;
import org.jetbrains.jps.incremental.TargetBuilder;
import org.jetbrains.jps.incremental.artifacts.ArtifactBuildTarget;
import org.jetbrains.jps.incremental.artifacts.ArtifactOutputToSourceMapping;
import org.jetbrains.jps.incremental.artifacts.impl.JpsArtifactUtil;
import org.jetbrains.jps.incremental.messages.BuildMessage;
import org.jetbrains.jps.incremental.messages.CompilerMessage;
import org.jetbrains.jps.incremental.messages.ProgressMessage;
import org.jetbrains.jps.incremental.storage.BuildDataManager;
import org.jetbrains.jps.javaee.JavaeeJpsBundle;
import org.jetbrains.jps.model.JpsDummyElement;
import org.jetbrains.jps.model.JpsProject;
import org.jetbrains.jps.model.artifact.JpsArtifact;
import org.jetbrains.jps.model.java.JpsJavaDependencyExtension;
import org.jetbrains.jps.model.java.JpsJavaDependencyScope;
import org.jetbrains.jps.model.java.JpsJavaExtensionService;
import org.jetbrains.jps.model.java.JpsJavaSdkType;
import org.jetbrains.jps.model.java.LanguageLevel;
import org.jetbrains.jps.model.java.compiler.JpsCompilerExcludes;
import org.jetbrains.jps.model.java.compiler.JpsJavaCompilerConfiguration;
import org.jetbrains.jps.model.library.JpsTypedLibrary;
import org.jetbrains.jps.model.library.sdk.JpsSdk;
import org.jetbrains.jps.model.library.sdk.JpsSdkReference;
import org.jetbrains.jps.model.module.JpsDependencyElement;
import org.jetbrains.jps.model.module.JpsModule;
import org.jetbrains.jps.model.module.JpsModuleSourceDependency;
import org.jetbrains.jps.service.SharedThreadPool;

/**
 * Validates JSP files in a web-application using Jasper2. The JSP files are compiled
 * into Java code, errors are extracted and visualized, file dependencies are analyzed and stored to use at the next update.
 */
public final class JasperValidator extends TargetBuilder<JspValidationRootDescriptor, JspValidationTarget> {
  private static final Logger LOG = Logger.getInstance(JasperValidator.class);
  /**
   * Specifies version of Jasper2 which should be used.
   */
  public static final String JASPER_VERSION_KEY = "JASPER.VERSION";
  /**
   * Specifies classpath to start Jasper2 with.
   */
  public static final String JASPER_CLASSPATH = "JASPER.CLASSPATH";
  /**
   * Specifies if the validator requires Java compiler.
   */
  public static final String JASPER_REQUIRES_JAVA_COMPILER_KEY = "JASPER.REQUIRES.JAVA.COMPILER";
  @ApiStatus.Internal
  @Nls public static final String BUILDER_NAME = JavaeeJpsBundle.message("jasper.validator");
  /**
   * Project language levels above this are clamped to it, with a warning, and a project with no
   * level uses it directly.
   */
  private static final LanguageLevel HIGHEST_SUPPORTED_LANGUAGE_LEVEL = LanguageLevel.JDK_12;

  public JasperValidator() {
    // Registers this builder for JSP validation targets only.
    super(Collections.singleton(JspValidationTarget.TYPE));
  }

  @Override
  public void build(@NotNull JspValidationTarget target, @NotNull DirtyFilesHolder<JspValidationRootDescriptor, JspValidationTarget> holder,
                    @NotNull BuildOutputConsumer outputConsumer, @NotNull CompileContext context) throws IOException {
    // Both parameters must be supplied by the build launcher, and without either one validation is
    // skipped entirely without any message.
    final String jasperVersion = context.getBuilderParameter(JASPER_VERSION_KEY);
    final String jasperClasspath = context.getBuilderParameter(JASPER_CLASSPATH);
    if (jasperVersion == null || jasperClasspath == null) {
      return;
    }

    // A missing parameter parses as false, so tools.jar is not added and the command-line wrapper
    // stays enabled.
    final boolean jasperRequiresJavaCompiler = Boolean.parseBoolean(context.getBuilderParameter(JASPER_REQUIRES_JAVA_COMPILER_KEY));

    final List<File> filesToValidate = new ArrayList<>();
    JpsProject project = context.getProjectDescriptor().getProject();
    // Every dirty file of the target is accepted; returning true keeps the traversal going.
    holder.processDirtyFiles(new FileProcessor<>() {
      @Override
      public boolean apply(@NotNull JspValidationTarget target, @NotNull File file,
                           @NotNull JspValidationRootDescriptor root) {
        filesToValidate.add(file);
        return true;
      }
    });

    final JspDependenciesStorage dependenciesStorage = context.getProjectDescriptor().dataManager
      .getStorage(target, JspDependenciesStorageProvider.INSTANCE);
    Iterator<String> iterator = dependenciesStorage.getKeysIterator();

    // A canonical-path set makes two spellings of the same file count once, so a JSP never gets
    // queued twice.
    final Set<File> processed = FileCollectionFactory.createCanonicalFileSet();
    processed.addAll(filesToValidate);
    while (iterator.hasNext()) {
      String filePath = iterator.next();
      File file = new File(filePath);
      // add returns false for files already in the dirty list or seen earlier in the keys, so
      // their stored dependencies need no checking.
      if (!processed.add(file)) {
        continue; // already scheduled for validation
      }
      // A null state means nothing was recorded for this JSP, so it is not revalidated on
      // timestamps alone.
      List<Pair<String, Long>> state = dependenciesStorage.getState(filePath);
      if (state != null) {
        for (Pair<String, Long> pair : state) {
          long lastModified = FSOperations.lastModified(new File(pair.first));
          // Any stored dependency whose timestamp differs makes the JSP dirty again; a missing
          // dependency file also differs, so it is revalidated.
          if (lastModified != pair.second) {
            filesToValidate.add(file);
            break;
          }
        }
      }
    }
    // Entries for deleted files are dropped so later builds no longer iterate or check them.
    for (Path file : holder.getRemoved(target)) {
      dependenciesStorage.remove(file.toString());
    }

    JpsJavaCompilerConfiguration compilerConfiguration = JpsJavaExtensionService.getInstance().getCompilerConfiguration(project);
    JpsCompilerExcludes excludes = compilerConfiguration.getValidationExcludes();
    // Exclusion is tested against the source file that the artifact output came from; output files
    // with no known source are always kept.
    filesToValidate.removeIf(file -> {
      String sourcePath = findSourcePath(file.getPath(), context, target.getArtifact());
      return sourcePath != null && excludes.isExcluded(new File(sourcePath));
    });
    if (filesToValidate.isEmpty()) {
      return;
    }

    LOG.debug("Validating JSP files using Jasper " + jasperVersion);
    // Jasper's generated and compiled output goes into a private "jasper-output" folder under the
    // target's data directory and is passed as -d below.
    final File outputRoot = context.getProjectDescriptor().dataManager.getDataPaths().getTargetDataRootDir(target).resolve("jasper-output").toFile();
    FileUtil.createDirectory(outputRoot);

    final List<String> vmOptions = new ArrayList<>();
    // Heap size comes from the project compiler settings; for example, a maximum of 700 gives
    // "-Xmx700m".
    vmOptions.add("-Xmx" + JpsJavaExtensionService.getInstance().getCompilerConfiguration(project).getCurrentCompilerOptions().MAXIMUM_HEAP_SIZE + "m");

    // When the system property is set, the Jasper JVM waits for a remote debugger on that port
    // before running (suspend=y).
    String debugPort = System.getProperty("intellij.jasper.validator.debug.port"); // to connect via remote debugger
    if (debugPort != null) {
      vmOptions.add("-agentlib:jdwp=transport=dt_socket,address="+debugPort+",suspend=y,server=y");
    }

    List<String> classPath = populateClasspath(target, jasperClasspath);

    final List<String> programParameters = new ArrayList<>();
    LanguageLevel projectLanguageLevel =
      JpsJavaExtensionService.getInstance().getOrCreateProjectExtension(project).getLanguageLevel();
    LanguageLevel languageLevel;
    if (projectLanguageLevel != null) {
      if (projectLanguageLevel.compareTo(HIGHEST_SUPPORTED_LANGUAGE_LEVEL) > 0) {
        context.processMessage(new CompilerMessage(
          BUILDER_NAME, BuildMessage.Kind.WARNING,
          JavaeeJpsBundle.message("java.0.is.not.supported.java.1.will.be.used.instead", projectLanguageLevel.toJavaVersion(),
                                     HIGHEST_SUPPORTED_LANGUAGE_LEVEL.toJavaVersion())));
        languageLevel = HIGHEST_SUPPORTED_LANGUAGE_LEVEL;
      } else {
        languageLevel = projectLanguageLevel;
      }
    } else {
      languageLevel = HIGHEST_SUPPORTED_LANGUAGE_LEVEL;
    }
    // Passed as both -source and -target, so generated servlets are compiled at the clamped
    // project language level.
    String javaVersionOption = getJavaVersionForJasper(languageLevel.toJavaVersion());
    programParameters.add("-source");
    programParameters.add(javaVersionOption);
    programParameters.add("-target");
    programParameters.add(javaVersionOption);
    programParameters.add("-d");
    programParameters.add(outputRoot.getAbsolutePath());
    programParameters.add("-mapped");
    programParameters.add("-compile");
    programParameters.add("-uriroot");
    // Jasper resolves JSPs and includes against the artifact's output directory, not the source
    // tree.
    String directoryToValidate = target.getArtifact().getOutputPath();
    programParameters.add(directoryToValidate);
    programParameters.add("-p");
    programParameters.add("jsp");

    // With no project JDK configured, or one that cannot be resolved, validation quietly stops
    // here after the earlier setup.
    JpsSdkReference<JpsDummyElement> jdkRef = project.getSdkReferencesTable().getSdkReference(JpsJavaSdkType.INSTANCE);
    if (jdkRef == null) {
      return;
    }
    JpsTypedLibrary<JpsSdk<JpsDummyElement>> jdk = jdkRef.resolve();
    if (jdk == null) {
      return;
    }
    JpsSdk<JpsDummyElement> jdkProperties = jdk.getProperties();

    // An unparseable version string yields null and counts as non-modular; for example, "17.0.2"
    // has feature 17 and counts as modular.
    JavaVersion jdkVersion = JavaVersion.tryParse(jdkProperties.getVersionString());
    boolean isModularJdk = jdkVersion != null && jdkVersion.feature >= 9;

    boolean useCommandLineWrapper = true;
    // The javac classes live in lib/tools.jar only on JDK 8 and older, so only there is that jar
    // appended to the classpath.
    if (jasperRequiresJavaCompiler) {
      if (!isModularJdk) {
        classPath.add(new File(jdkProperties.getHomePath(), "lib/tools.jar").getAbsolutePath());
      } else {
        // tools.jar doesn't exist for JDK 9+, so the classpath is passed without the command-line wrapper
        useCommandLineWrapper = false;
      }
    }
    String javaExecutable = JpsJavaSdkType.getJavaExecutable(jdkProperties);
    final List<String> commandLine = ExternalProcessUtil.buildJavaCommandLine(javaExecutable, "com.intellij.rt.jasper2.Jasper2Runner",
                                                                              Collections.emptyList(), classPath, vmOptions, programParameters,
                                                                              useCommandLineWrapper, false);
    if (context.getLoggingManager().getProjectBuilderLogger().isEnabled()) {
      context.getLoggingManager()
        .getProjectBuilderLogger().logCompiledFiles(filesToValidate, BUILDER_NAME, "Validating JSP files:");
    }

    runJasper(commandLine, filesToValidate, directoryToValidate, target, context);
  }

  @NotNull
  private static String getJavaVersionForJasper(JavaVersion javaVersion) {
    // Older releases use the "1.x" form and newer ones the bare number; for example, feature 8
    // gives "1.8" and feature 11 gives "11".
    return javaVersion.feature <= 8 ? "1." + javaVersion.feature : String.valueOf(javaVersion.feature);
  }

  private void runJasper(final List<String> commandLine, final Collection<File> filesToValidate, final String directoryToValidate,
                         JspValidationTarget target, final CompileContext context) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Starting Jasper Validator: " + commandLine);
      LOG.debug(" files to process ("+filesToValidate.size()+"):");
      for (File file : filesToValidate) {
        LOG.debug(" "+file.getAbsolutePath());
      }
    }

    OutputParser outputParser = null;
    try {
      try {
        final Process process = new ProcessBuilder(commandLine).start();
        // Closing stdin at the end of this block marks the end of the file list; an empty line is
        // written first, then one absolute path per line in UTF-8.
        try (OutputStream outputStream = process.getOutputStream()){
          //noinspection IOResourceOpenedButNotSafelyClosed
          outputStream.write('\n');
          for (final File file : filesToValidate) {
            final String filePath = file.getAbsolutePath();
            outputStream.write(filePath.getBytes(StandardCharsets.UTF_8));
            outputStream.write('\n');
          }
        }
        outputParser = new OutputParser(process, context, target, new File(directoryToValidate));

        // stdout and stderr are drained on pool threads while this thread waits for the exit code.
        final Future<?> parsingThreadFuture = SharedThreadPool.getInstance().submit(outputParser);
        final ParsingErrorThread parsingErrorThread = new ParsingErrorThread(process);
        final Future<?> parsingErrorThreadFuture = SharedThreadPool.getInstance().submit(parsingErrorThread);

        // An interrupt here goes to the outer catch and is treated as cancellation, with only a
        // debug log.
        int exitCode = process.waitFor();
        try {
          // Waiting for both readers ensures the parser has seen all output and the error text is
          // set before either is used.
          parsingThreadFuture.get();
          parsingErrorThreadFuture.get();
        } catch (InterruptedException | ExecutionException ignore) {
        }
        // Buffered per-file errors and new dependency state are only published after a zero exit
        // code.
        if (exitCode == 0) {
          // Must run before getSuccessfullyValidated is read, because it also removes included
          // fragments from that list.
          outputParser.processErrors();
          List<JspFileDependenciesData> validated = outputParser.getSuccessfullyValidated();

          JspDependenciesStorage storage = context.getProjectDescriptor().dataManager
            .getStorage(target, JspDependenciesStorageProvider.INSTANCE);
          for (JspFileDependenciesData data : validated) {
            final List<Pair<String, Long>> state = new ArrayList<>();
            for (File dependency : data.getDependencies()) {
              state.add(Pair.create(dependency.getAbsolutePath(), FSOperations.lastModified(dependency)));
            }
            // The key is the JSP's absolute path, which build reads back through getKeysIterator
            // and getState.
            storage.update(data.getJspFile().getAbsolutePath(), state);
          }
        }
        else {
          // Error text is null if reading stderr failed, and notNullize turns that into an empty
          // string.
          final String errorText = StringUtil.notNullize(parsingErrorThread.getErrorText());
          LOG.info(errorText);
          // substringBefore returns null when there is no newline, so the whole text is used; for
          // example, "Error: X\n\tat ..." gives "Error: X".
          String firstLine = ObjectUtils.notNull(StringUtil.substringBefore(errorText, "\n"), errorText).trim();
          String message = JavaeeJpsBundle.message("jasper.process.finished.with.exit.code.0", exitCode);
          if (!firstLine.isEmpty()) {
            message += ":\n" + firstLine;
          }
          context.processMessage(new CompilerMessage(getPresentableName(), BuildMessage.Kind.ERROR, message));
        }
      }
      catch (IOException e) {
        LOG.info(e);
        context.processMessage(new CompilerMessage(getPresentableName(), BuildMessage.Kind.ERROR, e.getMessage()));
      }
    }
    catch (InterruptedException e) {
      // cancelled
      LOG.debug(e);
    }
    finally {
      // The parser is null when the process failed to start or the parser could not be built, so
      // there is nothing to release.
      if (outputParser != null) {
        outputParser.close();
      }
    }
  }

  /**
   * Reads the whole stderr of the Jasper process into one string, which is used to explain a
   * non-zero exit.
   */
  private static final class ParsingErrorThread implements Runnable {
    private final InputStream myInputStream;
    @Nullable
    private volatile String myErrorText;

    private ParsingErrorThread(Process process) {
      myInputStream = process.getErrorStream();
    }

    @Override
    public void run() {
      try {
        // The stream is read to its end, so run only returns once the process has closed stderr or
        // the read failed.
        final char[] chars = FileUtil.adaptiveLoadText(new InputStreamReader(myInputStream, StandardCharsets.UTF_8));
        myErrorText = new String(chars);
        if (LOG.isDebugEnabled()) {
          LOG.debug(myErrorText);
        }
      }
      catch (IOException ignored) {
      }
    }

    private String getErrorText() {
      return myErrorText;
    }
  }

  /**
   * Reads Jasper's line protocol from stdout. It records successful JSPs with their analysed
   * dependencies, and buffers errors per file until processErrors decides which ones to report.
   */
  private static final class OutputParser implements Runnable {
    private final Process myProcess;
    private final File myExplodedDir;
    /**
     * The file announced by the latest VALIDATING line, used when a later message carries no path;
     * it is reset after each success or error.
     */
    private File myLastProcessedFile;
    private final LineReader myLineReader;
    private final CompileContext myContext;
    private final JpsArtifact myWebArtifact;
    private final JspFileDependenciesAnalyzer myDependenciesAnalyzer;
    private final List<JspFileDependenciesData> mySuccessfullyValidated = new ArrayList<>();
    /**
     * Canonical keys make errors for the same file under different path spellings collect in one
     * list.
     */
    private final Map<File, List<CompilerMessage>> myErrorMessages = FileCollectionFactory.createCanonicalFileMap();

    private OutputParser(Process process, CompileContext context, JspValidationTarget target,
                         File explodedDir) throws IOException {
      myProcess = process;
      myContext = context;
      myWebArtifact = target.getArtifact();
      myLineReader = new LineReader(process.getInputStream());
      myExplodedDir = explodedDir;
      GraphConfiguration graphConfig = context.getProjectDescriptor().dataManager.getDependencyGraph();
      // The dependency-graph analyzer is used only when it is enabled and a graph exists;
      // otherwise the class-file mappings analyzer keeps its data in "class-file-data".
      if (JavaBuilderUtil.isDepGraphEnabled() && graphConfig != null) {
        myDependenciesAnalyzer = new DepGraphBasedDependenciesAnalyzer(graphConfig);
      }
      else {
        Path targetDataRoot = context.getProjectDescriptor().dataManager.getDataPaths().getTargetDataRootDir(target);
        myDependenciesAnalyzer =
          new MappingsBasedDependenciesAnalyzer(targetDataRoot.resolve("class-file-data").toFile(), context.getProjectDescriptor().dataManager.getMappings());
      }
    }

    private void processLine(String line) {
      // A VALIDATING line is followed by one path line; if that path cannot be found, the previous
      // current file is kept.
      if (line.startsWith("VALIDATING")) {
        File file = findFile(myLineReader.getNextLine());
        if (file == null) {
          return;
        }
        myLastProcessedFile = file;
        myContext.processMessage(new ProgressMessage(JavaeeJpsBundle.message("validating.jsp.files")));
      }
      else if (line.startsWith("VALIDATE-SUCCESS")) {
        final String jspFilePath = myLineReader.getNextLine();
        final String classFilePath = myLineReader.getNextLine();
        final int numberOfIncludedFiles = Integer.parseInt(myLineReader.getNextLine());
        final String[] pathsToIncludedFiles = new String[numberOfIncludedFiles];
        for (int i = 0; i < numberOfIncludedFiles; i++) {
          pathsToIncludedFiles[i] = new File(myExplodedDir, StringUtil.trimStart(myLineReader.getNextLine(), "/")).getAbsolutePath();
        }
        File file = findFile(jspFilePath);
        if (file == null) {
          if (LOG.isDebugEnabled()) {
            LOG.debug(jspFilePath + " file not found");
          }
          return;
        }
        processSuccessfullyValidatedFile(file, classFilePath, pathsToIncludedFiles);
        myLastProcessedFile = null;
      }
      else if (line.startsWith("VALIDATE-ERROR")) {
        File file = findFile(myLineReader.getNextLine());
        int lineNumber = Integer.parseInt(myLineReader.getNextLine());
        int column = Integer.parseInt(myLineReader.getNextLine());
        final @NlsSafe String errorMessage = parseMessageRemainder();
        if (errorMessage != null) {
          rememberError(file, errorMessage, lineNumber, column);
        }
        myLastProcessedFile = null;
      }
    }

    /**
     * Joins lines with newlines until END-MESSAGE or end of stream; the literal text "null" means
     * no message, and XML entities are decoded, so "&lt;%" becomes "<%".
     */
    private @NlsSafe @Nullable String parseMessageRemainder() {
      StringBuilder buffer = new StringBuilder();
      while (true) {
        String errorLine = myLineReader.getNextLine();
        if (errorLine == null || errorLine.startsWith("END-MESSAGE")) {
          break;
        }
        if (!buffer.isEmpty()) {
          buffer.append("\n");
        }
        buffer.append(errorLine);
      }
      String msg = buffer.toString();
      if (msg.equals("null")) {
        msg = null;
      }
      else {
        msg = StringUtil.unescapeXmlEntities(msg);
      }
      return msg;
    }

    /**
     * A null path means the file currently being validated. Otherwise it tries the path relative
     * to the exploded directory, then as a plain path, then as the file part of a URL, and returns
     * null if none exists.
     */
    private @Nullable File findFile(String path) {
      if (path == null) {
        return myLastProcessedFile;
      }

      File file = new File(myExplodedDir, FileUtil.toSystemDependentName(path));
      if (file.exists()) return file;

      file = new File(path);
      if (file.exists()) return file;

      try {
        // A malformed URL leaves the plain-path File in place, which was already found missing, so
        // the method returns null.
        file = new File(new URL(path).getFile());
      } catch (MalformedURLException ignored) {}
      if (file.exists()) return file;
      return null;
    }

    @Override
    public void run() {
      // Stops at end of stdout or when the build is cancelled; on cancellation the process is
      // destroyed so waitFor in runJasper returns.
      while (!myContext.getCancelStatus().isCanceled()) {
        final String line = myLineReader.getNextLine();
        if (line == null) {
          return;
        }
        processLine(line);
      }
      myProcess.destroy();
    }

    private void processSuccessfullyValidatedFile(final File jspFile, final String classFilePath,
                                                  final String[] pathsToIncludedFiles) {
      JspFileDependenciesData data;
      try {
        data = myDependenciesAnalyzer.analyzeDependencies(jspFile, classFilePath, pathsToIncludedFiles);
      }
      catch (IOException e) {
        // When the analysis fails, the JSP still counts as validated, with empty dependency lists
        // and a warning.
        myContext.processMessage(new CompilerMessage(BUILDER_NAME, BuildMessage.Kind.WARNING, JavaeeJpsBundle.message("failed.to.compute.dependencies", jspFile)));
        data = new JspFileDependenciesData(jspFile, Collections.emptyList(), Collections.emptyList());
      }
      mySuccessfullyValidated.add(data);
    }

    private void rememberError(final File jspFile, @NotNull @Nls String errorMessage, int errorLine, int errorColumn) {
      String path;
      if (jspFile != null) {
        String outputPath = jspFile.getAbsolutePath();
        // The message points at the source file that the artifact output came from when the
        // mapping knows it, and otherwise at the output path.
        String sourcePath = findSourcePath(outputPath, myContext, myWebArtifact);
        path = ObjectUtils.notNull(sourcePath, outputPath);
      }
      else {
        path = null;
      }
      CompilerMessage message = new CompilerMessage(BUILDER_NAME, BuildMessage.Kind.ERROR, errorMessage, path, -1, -1, -1, errorLine, errorColumn);
      if (jspFile != null) {
        // Errors for a known file wait here until processErrors; errors without a file are
        // reported at once.
        myErrorMessages.computeIfAbsent(jspFile, __ -> new ArrayList<>()).add(message);
      }
      else {
        myContext.processMessage(message);
      }
    }

    List<JspFileDependenciesData> getSuccessfullyValidated() {
      return mySuccessfullyValidated;
    }

    /**
     * Errors in files that some successfully validated JSP includes are dropped, and those
     * included files are also removed from the validated list, so no dependency state is stored
     * for them.
     */
    void processErrors() {
      Set<File> includedFiles = mySuccessfullyValidated.stream()
        .flatMap(data -> data.getIncludedFiles().stream())
        .collect(Collectors.toCollection(FileCollectionFactory::createCanonicalFileSet));
      for (Map.Entry<File, List<CompilerMessage>> entry : myErrorMessages.entrySet()) {
        if (!includedFiles.contains(entry.getKey())) {
          for (CompilerMessage message : entry.getValue()) {
            myContext.processMessage(message);
          }
        }
      }
      mySuccessfullyValidated.removeIf(data -> includedFiles.contains(data.getJspFile()));
    }
    
    public void close() {
      myDependenciesAnalyzer.close();
    }
  }

  private static @NotNull List<String> populateClasspath(@NotNull JspValidationTarget target, String jasperClasspath) {
    // Starts from the supplied Jasper classpath, split on the platform path separator.
    List<String> classPath = new ArrayList<>(StringUtil.split(jasperClasspath, File.pathSeparator));
    //include web application classes
    Set<JpsModule> modules = JpsArtifactUtil.getModulesIncludedInArtifacts(Collections.singletonList(target.getArtifact()));
    // Since && binds tighter than ||, this selects PROVIDED-scope dependencies, or module
    // dependencies on modules not packed into this artifact.
    Condition<JpsDependencyElement> condition = dependency -> {
      JpsJavaDependencyExtension extension = JpsJavaExtensionService.getInstance().getDependencyExtension(dependency);
      return extension != null && extension.getScope() == JpsJavaDependencyScope.PROVIDED ||
             dependency instanceof JpsModuleSourceDependency && !modules.contains(dependency.getContainingModule());
    };
    // Class roots are gathered into a canonical set to remove duplicates across modules, and then
    // sorted so the classpath order is stable.
    Set<File> notIncludedDependencies = modules.stream()
      .flatMap(module -> JpsJavaExtensionService.dependencies(module).withoutSdk()
        .recursivelyExportedOnly()
        .satisfying(condition)
        .classes().getRoots().stream())
      .collect(Collectors.toCollection(FileCollectionFactory::createCanonicalFileSet));
    classPath.addAll(notIncludedDependencies.stream().map(File::getAbsolutePath).sorted().collect(Collectors.toList()));
    for (JpsArtifact ear : target.getParentEars()) {
      String earOutputPath = ear.getOutputPath();
      if (earOutputPath != null) {
        // listFiles returns null when an EAR has no lib folder, and that EAR then adds nothing.
        File[] jarsInLib = new File(earOutputPath, "lib").listFiles(FileFilters.withExtension("jar"));
        if (jarsInLib != null) {
          for (File jar : jarsInLib) {
            classPath.add(jar.getAbsolutePath());
          }
        }
      }
    }
    return classPath;
  }

  @Override
  public @NotNull String getPresentableName() {
    return BUILDER_NAME;
  }

  /**
   * Maps an artifact output path to its first recorded source path through the artifact's
   * output-to-source storage; it returns null when there is no mapping or the storage cannot be
   * read.
   */
  private static String findSourcePath(String path, CompileContext compileContext, JpsArtifact webArtifact) {
    try {
      final BuildDataManager dataManager = compileContext.getProjectDescriptor().dataManager;
      final ArtifactOutputToSourceMapping outSrcMapping = dataManager.getStorage(
        new ArtifactBuildTarget(webArtifact), ArtifactOutToSourceStorageProvider.INSTANCE);
      List<ArtifactOutputToSourceMapping.SourcePathAndRootIndex> sources = outSrcMapping.getState(path);
      if (sources == null || sources.isEmpty()) return null;
      return sources.get(0).getPath();
    }
    catch (IOException e) {
      LOG.debug(e);
      return null;
    }
  }
}
