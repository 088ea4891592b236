/* Stand-in for the runtime engine's native library libegret.so, which is not rebuilt: empty, so
 * that the runtime's library loads on the test JVM. */
