/*
 * Creates the JSP dependencies storage for a target, kept in jsp-dependencies.dat inside the
 * target's data folder. INSTANCE is the key passed to BuildDataManager.getStorage.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.builders.storage.StorageProvider;

public final class JspDependenciesStorageProvider extends StorageProvider<JspDependenciesStorage> {
  public static final JspDependenciesStorageProvider INSTANCE = new JspDependenciesStorageProvider();

  @Override
  public @NotNull JspDependenciesStorage createStorage(@NotNull File targetDataDir) throws IOException {
    return new JspDependenciesStorage(new File(targetDataDir, "jsp-dependencies.dat"));
  }
}
