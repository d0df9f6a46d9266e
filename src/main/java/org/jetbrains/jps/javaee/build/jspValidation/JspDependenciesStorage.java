/*
 * Keeps, in memory, the dependencies of each validated JSP path and reads them from and writes
 * them to one binary file. The format is a count of pages; then, for each page, its path, a count
 * of dependencies, and for each dependency a path and a long timestamp. Changes live only in the
 * map until close rewrites the whole file.
 */
package org.jetbrains.jps.javaee.build.jspValidation;

import com.intellij.openapi.util.Pair;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.incremental.storage.StorageOwner;

/**
 * For each validated JSP path, its dependencies' paths with the timestamps they had when it was validated.
 * Read from its file when created, written back on close.
 */
public final class JspDependenciesStorage implements StorageOwner {
  private final File myFile;
  private final Map<String, List<Pair<String, Long>>> myStates = new HashMap<>();

  public JspDependenciesStorage(@NotNull File file) throws IOException {
    myFile = file;
    // A missing file means an empty storage, as on a target's first build.
    if (!file.exists()) {
      return;
    }
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      // Counts run downwards, so a stored count of 0 reads no entries.
      for (int i = in.readInt(); i > 0; i--) {
        String path = in.readUTF();
        List<Pair<String, Long>> state = new ArrayList<>();
        for (int j = in.readInt(); j > 0; j--) {
          state.add(Pair.create(in.readUTF(), in.readLong()));
        }
        myStates.put(path, state);
      }
    }
  }

  public @NotNull Iterator<String> getKeysIterator() {
    return myStates.keySet().iterator();
  }

  /**
   * Returns null for a page that was never stored or has been removed.
   */
  public @Nullable List<Pair<String, Long>> getState(@NotNull String path) {
    return myStates.get(path);
  }

  /**
   * Replaces any earlier state for the page with the given list.
   */
  public void update(@NotNull String path, @NotNull List<Pair<String, Long>> state) {
    myStates.put(path, state);
  }

  public void remove(@NotNull String path) {
    myStates.remove(path);
  }

  @Override
  public void close() throws IOException {
    // The data folder may not exist yet on a first build, so it is created before writing.
    myFile.getParentFile().mkdirs();
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(myFile)))) {
      out.writeInt(myStates.size());
      for (Map.Entry<String, List<Pair<String, Long>>> entry : myStates.entrySet()) {
        // writeUTF throws UTFDataFormatException for a path over 65535 encoded bytes. HashMap
        // order does not matter here because reading fills a map again.
        out.writeUTF(entry.getKey());
        out.writeInt(entry.getValue().size());
        for (Pair<String, Long> pair : entry.getValue()) {
          out.writeUTF(pair.first);
          out.writeLong(pair.second);
        }
      }
    }
  }
}
