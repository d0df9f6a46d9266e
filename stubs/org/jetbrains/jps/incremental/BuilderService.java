// Stand-in for the host framework's API; the host finds implementations with ServiceLoader.
package org.jetbrains.jps.incremental;

import java.util.List;
import org.jetbrains.jps.builders.BuildTargetType;

public abstract class BuilderService {
  public abstract List<? extends BuildTargetType<?>> getTargetTypes();

  public abstract List<? extends TargetBuilder<?, ?>> createBuilders();
}
