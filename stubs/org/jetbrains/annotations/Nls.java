// Stand-in for the annotations library.
package org.jetbrains.annotations;

public @interface Nls {
}
