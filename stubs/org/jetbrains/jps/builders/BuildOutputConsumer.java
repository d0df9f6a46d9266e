// Stand-in for the host framework's API.
package org.jetbrains.jps.builders;

public interface BuildOutputConsumer {
}
