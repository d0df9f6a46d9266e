/*
 * Formats localized messages from the messages.JavaeeJpsBundle resource bundle, which is loaded
 * once.
 */
package org.jetbrains.jps.javaee;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

public final class JavaeeJpsBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.JavaeeJpsBundle");

  public static @NotNull String message(@NotNull String key, Object... params) {
    // An unknown key throws MissingResourceException; params fill {0}, {1} and so on.
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
