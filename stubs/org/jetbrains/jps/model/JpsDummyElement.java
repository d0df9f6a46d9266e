// Stand-in for the host framework's API.
package org.jetbrains.jps.model;

public interface JpsDummyElement {
}
