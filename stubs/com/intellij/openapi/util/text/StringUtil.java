// Stand-in for the utility library.
package com.intellij.openapi.util.text;

import java.util.*;

public final class StringUtil {
  public static List<String> split(String s, String separator) {
    return Arrays.stream(s.split(java.util.regex.Pattern.quote(separator))).filter(part -> !part.isEmpty()).toList();
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String substringBefore(String text, String separator) {
    int i = text.indexOf(separator);
    return i < 0 ? null : text.substring(0, i);
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String unescapeXmlEntities(String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
      .replace("&amp;", "&");
  }
}
