// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.messages;

public class BuildMessage {
  private final String myText;
  private final Kind myKind;

  public BuildMessage(String text, Kind kind) {
    myText = text;
    myKind = kind;
  }

  public String getMessageText() {
    return myText;
  }

  public Kind getKind() {
    return myKind;
  }

  @Override
  public String toString() {
    return myKind + " " + myText;
  }

  public enum Kind {
    ERROR, WARNING, INFO, PROGRESS
  }
}
