// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental;

import java.io.IOException;
import java.util.*;
import org.jetbrains.jps.builders.*;

public abstract class TargetBuilder<R extends BuildRootDescriptor, T extends BuildTarget<R>> {
  private final List<BuildTargetType<? extends T>> myTargetTypes;

  protected TargetBuilder(Collection<? extends BuildTargetType<? extends T>> targetTypes) {
    myTargetTypes = new ArrayList<>(targetTypes);
  }

  public List<BuildTargetType<? extends T>> getTargetTypes() {
    return myTargetTypes;
  }

  public abstract void build(T target, DirtyFilesHolder<R, T> holder, BuildOutputConsumer outputConsumer, CompileContext context)
    throws IOException;

  public abstract String getPresentableName();
}
