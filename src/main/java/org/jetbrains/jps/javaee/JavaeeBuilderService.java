/*
 * Registers JSP validation with the build: one target type, and a JasperValidator as its builder.
 */
package org.jetbrains.jps.javaee;

import java.util.List;

import org.jetbrains.jps.builders.BuildTargetType;
import org.jetbrains.jps.incremental.BuilderService;
import org.jetbrains.jps.incremental.TargetBuilder;
import org.jetbrains.jps.javaee.build.jspValidation.JasperValidator;
import org.jetbrains.jps.javaee.build.jspValidation.JspValidationTarget;

public final class JavaeeBuilderService extends BuilderService {
  @Override
  public List<? extends BuildTargetType<?>> getTargetTypes() {
    return List.of(JspValidationTarget.TYPE);
  }

  @Override
  public List<? extends TargetBuilder<?, ?>> createBuilders() {
    // Each call makes a new validator.
    return List.of(new JasperValidator());
  }
}
