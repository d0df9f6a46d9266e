// Stand-in for the utility library.
package com.intellij.openapi.util;

public @interface NlsSafe {
}
