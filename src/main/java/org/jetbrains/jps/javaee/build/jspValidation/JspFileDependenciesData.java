/*
 * Holds one analyzed page with its full dependency list and, separately, its included files.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public record JspFileDependenciesData(@NotNull File getJspFile, @NotNull List<File> getDependencies, @NotNull List<File> getIncludedFiles) {
}
