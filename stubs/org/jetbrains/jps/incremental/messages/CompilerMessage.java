// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.messages;

public class CompilerMessage extends BuildMessage {
  private final String myLocation;

  public CompilerMessage(String compilerName, Kind kind, String text) {
    this(compilerName, kind, text, null, -1, -1, -1, -1, -1);
  }

  /**
   * compilerName and the four offsets are dropped here, while the real message keeps them behind
   * getters.
   */
  public CompilerMessage(String compilerName, Kind kind, String text, String sourcePath, long problemBeginOffset,
                         long problemEndOffset, long problemLocationOffset, long locationLine, long locationColumn) {
    super(text, kind);
    myLocation = sourcePath == null ? "" : sourcePath + ":" + locationLine + ":" + locationColumn + ": ";
  }

  @Override
  public String toString() {
    return getKind() + " " + myLocation + getMessageText();
  }
}
