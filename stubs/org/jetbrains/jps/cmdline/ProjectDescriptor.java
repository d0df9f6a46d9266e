// Stand-in for the host framework's API.
package org.jetbrains.jps.cmdline;

import org.jetbrains.jps.incremental.storage.BuildDataManager;
import org.jetbrains.jps.model.JpsProject;

public final class ProjectDescriptor {
  public final BuildDataManager dataManager;
  private final JpsProject myProject;

  public ProjectDescriptor(JpsProject project, BuildDataManager dataManager) {
    myProject = project;
    this.dataManager = dataManager;
  }

  public JpsProject getProject() {
    return myProject;
  }
}
