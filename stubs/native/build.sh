#!/usr/bin/env bash
# Stand-in native libraries: builds libgles.so and libiphoto.so (JNI for com.brarazo.gles.GLLib and
# com.brarazo.iphoto.IphotoManager) into the directory given as $1, for java.library.path.
set -euo pipefail
out="${1:?usage: build.sh OUTPUT_DIR}"
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
if [ -n "${JAVA_HOME:-}" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
  jdk="$JAVA_HOME"
else
  jdk="$(dirname "$(readlink -f "$(command -v javac)")")/.."
fi
[ -f "$jdk/include/jni.h" ] || { echo "build.sh: jni.h not found under $jdk/include (set JAVA_HOME to a JDK)" >&2; exit 1; }
mkdir -p "$out"
for lib in gles iphoto; do
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
      -o "$out/lib$lib.so" "$here/$lib.c" -lm
done
echo "built $out/libgles.so $out/libiphoto.so"
