// Stand-in for the host framework's API.
package org.jetbrains.jps.builders;

public abstract class BuildTarget<R extends BuildRootDescriptor> {
  private final BuildTargetType<?> myTargetType;

  protected BuildTarget(BuildTargetType<?> targetType) {
    myTargetType = targetType;
  }

  public BuildTargetType<?> getTargetType() {
    return myTargetType;
  }

  public abstract String getId();
}
