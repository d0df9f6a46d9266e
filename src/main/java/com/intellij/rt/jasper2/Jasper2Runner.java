/*
 * Runs as a child process that compiles JSP pages with Jasper's JspC and writes protocol records.
 * run first reads every page path from standard input up to the end of the stream. It then parses
 * the JspC arguments, sets up the class loader and servlet context, and compiles the pages one by
 * one. A JasperException for a page becomes one or more error records and the loop goes on, while
 * any other failure ends the process. Jasper is made to use DependantsKeepingCompiler, which
 * passes each page's included files back through a static field.
 */
package com.intellij.rt.jasper2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jasper.JasperException;
import org.apache.jasper.JspC;
import org.apache.jasper.JspCompilationContext;
import org.apache.jasper.compiler.JDTCompiler;
import org.apache.jasper.compiler.Localizer;
import org.apache.jasper.compiler.SmapStratum;

/**
 * Validates JSP pages with Jasper. Takes JspC's arguments, reads an empty line, then one absolute page path a line from
 * standard input, and reports each page on standard output in the protocol that JasperValidator reads.
 */
public final class Jasper2Runner extends JspC {
  /**
   * Matches a page-level error as a whole: for "file:/w/bad.jsp (line: [2], column: [1])
   * Unterminated tag", the groups are the file, 2, 1 and the message. DOTALL lets the message span
   * several lines.
   */
  private static final Pattern PAGE_ERROR = Pattern.compile("(.+?) \\(line: \\[(\\d+)], column: \\[(\\d+)]\\) (.*)", Pattern.DOTALL);
  /**
   * Captures the JSP line number first and the JSP file path second, so callers swap them when
   * printing.
   */
  private static final Pattern JAVA_ERROR = Pattern.compile("An error occurred at line: \\[(\\d+)] in the jsp file: \\[(.*?)]");
  /**
   * The field is static because Jasper creates the compiler instance itself. It holds the
   * dependants of the last page whose Java generation finished, and run reads it only after
   * compile succeeds.
   */
  private static Collection<String> ourDependants;
  /**
   * Writes to the real standard output descriptor, so the System.setOut call in run does not
   * affect it. Autoflush hands each record to the reader at once.
   */
  private final PrintStream myOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

  public static void main(String[] args) {
    try {
      new Jasper2Runner().run(args);
    }
    catch (Exception e) {
      // Any failure, for example a -uriroot that is not a folder, puts its message first on
      // standard error and ends with exit code 1.
      System.err.println(e.getMessage());
      e.printStackTrace();
      System.exit(1);
    }
  }

  private void run(String[] args) throws Exception {
    // Anything Jasper prints to System.out goes to standard error instead, keeping standard output
    // for protocol records only.
    System.setOut(System.err);
    List<String> paths = new ArrayList<>();
    LineReader reader = new LineReader(System.in);
    // All input is read before compiling, so the caller must close the stream before output
    // begins. Blank lines are dropped, and a read error ends the list early.
    for (String line = reader.getNextLine(); line != null; line = reader.getNextLine()) {
      if (!line.isEmpty()) {
        paths.add(line);
      }
    }
    setArgs(args);
    // Page URIs are cut from paths using uriRoot's length, so it has to name an existing folder.
    if (uriRoot == null || !new File(uriRoot).isDirectory()) {
      throw new JasperException(Localizer.getMessage("jsp.error.jspc.uriroot_not_dir"));
    }
    // The loader must exist before the servlet context is set up. It is also made the thread's
    // context class loader, so classes the pages use resolve through it.
    loader = initClassLoader();
    initServletContext(loader);
    Thread.currentThread().setContextClassLoader(loader);
    for (String path : paths) {
      myOut.println("VALIDATING\n" + path);
      // Turns an absolute page path into a web URI: with uriRoot /w/web, the path
      // /w/web/WEB-INF/a.jsp becomes /WEB-INF/a.jsp.
      String uri = new File(path).getCanonicalPath().substring(uriRoot.length()).replace(File.separatorChar, '/');
      JspCompilationContext compilationContext = new JspCompilationContext(uri, this, context, null, rctxt);
      compilationContext.setBasePackageName(targetPackage);
      compilationContext.setClassLoader(loader);
      compilationContext.setClassPath(classPath);
      try {
        // The page is compiled to a class as well, so errors in the Java code of scriptlets are
        // reported, not just JSP syntax errors.
        compilationContext.createCompiler().compile(true, true);
        // Example success record: /good.jsp, then …/out/jsp/good_jsp.class, then 1, followed by
        // one line per dependant such as /WEB-INF/h.jspf.
        myOut.println("VALIDATE-SUCCESS\n" + uri + "\n" + compilationContext.getClassFileName() + "\n" + ourDependants.size());
        ourDependants.forEach(myOut::println);
      }
      catch (JasperException e) {
        // String.valueOf turns a null message into the text "null", so the parsing below never
        // gets null.
        printErrors(path, String.valueOf(e.getMessage()));
      }
    }
  }

  private void printErrors(String path, String message) {
    Matcher pageError = PAGE_ERROR.matcher(message);
    if (pageError.matches()) {
      printError(pageError.group(1), pageError.group(2), pageError.group(3), pageError.group(4));
      return;
    }
    boolean found = false;
    // Each Java error is a line that names its place, then the compiler's message.
    for (String block : message.split("(?=An error occurred at line: )")) {
      Matcher javaError = JAVA_ERROR.matcher(block);
      if (javaError.lookingAt()) {
        printError(javaError.group(2), javaError.group(1), "0", block.substring(javaError.end()).split("\\RStacktrace:")[0].strip());
        found = true;
      }
    }
    if (!found) {
      printError(path, "0", "0", message);
    }
  }

  private void printError(String file, String line, String column, String message) {
    // Each field takes its own line, and END-MESSAGE closes the record, so a message that spans
    // several lines can still be read back.
    myOut.println(String.join("\n", "VALIDATE-ERROR", file, line, column, message, "END-MESSAGE"));
  }

  @Override
  public String getCompilerClassName() {
    // JspC creates the compiler from this class name, which is why the compiler is a public static
    // nested class.
    return DependantsKeepingCompiler.class.getName();
  }

  /**
   * Keeps the page's dependants, which Compiler.compile clears when it ends.
   */
  public static final class DependantsKeepingCompiler extends JDTCompiler {
    @Override
    protected Map<String, SmapStratum> generateJava() throws Exception {
      Map<String, SmapStratum> smaps = super.generateJava();
      // The keys are copied as soon as generateJava returns, before compile clears them.
      ourDependants = new ArrayList<>(pageInfo.getDependants().keySet());
      return smaps;
    }
  }
}
