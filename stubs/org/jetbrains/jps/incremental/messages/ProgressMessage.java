// Stand-in for the host framework's API.
package org.jetbrains.jps.incremental.messages;

public class ProgressMessage extends BuildMessage {
  public ProgressMessage(String text) {
    super(text, Kind.PROGRESS);
  }
}
