// Stand-in for the host framework's API; it plays its logging manager and project builder logger too.
package org.jetbrains.jps.incremental;

import com.intellij.openapi.diagnostic.Logger;
import java.io.File;
import java.util.*;
import java.util.function.Consumer;
import org.jetbrains.jps.cmdline.ProjectDescriptor;
import org.jetbrains.jps.incremental.messages.BuildMessage;

public record CompileContext(ProjectDescriptor getProjectDescriptor, Map<String, String> builderParameters,
                             CancelStatus getCancelStatus, Consumer<BuildMessage> messageConsumer) {
  private static final Logger LOG = Logger.getInstance(CompileContext.class);

  public String getBuilderParameter(String name) {
    return builderParameters.get(name);
  }

  public void processMessage(BuildMessage message) {
    messageConsumer.accept(message);
  }

  public CompileContext getLoggingManager() {
    return this;
  }

  public CompileContext getProjectBuilderLogger() {
    return this;
  }

  public boolean isEnabled() {
    return LOG.isDebugEnabled();
  }

  public void logCompiledFiles(Collection<File> files, String builderName, String description) {
    LOG.debug(builderName + ": " + description + " " + files);
  }

  public interface CancelStatus {
    boolean isCanceled();
  }
}
