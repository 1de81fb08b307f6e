#!/bin/sh
# Builds the stand-ins libttyjni.so and libmiscjni.so into the given directory (default: .).
# Usage: stubs/native/build.sh OUT_DIR   -- then run the JVM with -Djava.library.path=OUT_DIR
set -e
out="${1:-.}"
src="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(readlink -f "$(command -v javac)")")/.."
inc="-I$jdk/include -I$jdk/include/linux"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall $inc -o "$out/libttyjni.so" "$src/ttyjni.c"
gcc -shared -fPIC -O2 -Wall $inc -o "$out/libmiscjni.so" "$src/miscjni.c" -lpthread
