#!/usr/bin/env bash
# Developer check, outside Maven (several may run at once): makes R in a private folder and
# compiles the given source files with everything they name, found on the source path
# (src/main/java, stubs/java, and with --server stubs/server/java and src/test/java).
# Usage: scripts/dev-compile.sh [--server] FILE.java...
set -uo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"; dev=/tmp/devbuild
if [ ! -f "$dev/deps.cp" ]; then
  # first use: the AARs unpacked and the dependency class path, from a build in $dev/target
  (cd "$base" && mvn -B -q generate-sources dependency:build-classpath -Dbuild.dir="$dev/target" \
    -Dmdep.outputFile="$dev/deps.cp") || exit 2
  cp -r "$dev/target/aar-classes" "$dev/target/aar-test-classes" "$dev/target/aar-unpacked" "$dev/"
fi
work=$(mktemp -d /tmp/devcompile.XXXXXX); trap 'rm -rf "$work"' EXIT
srcpath="$base/src/main/java:$base/stubs/java:$work/gen"
if [ "${1:-}" = "--server" ]; then shift; srcpath="$srcpath:$base/stubs/server/java:$base/src/test/java"; fi
mkdir -p "$work/gen" "$work/out"
res=(); pk=()
for d in "$dev"/aar-unpacked/*/; do
  case "$d" in *androidx.test*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -J "$work/gen" || { echo "aapt failed"; exit 1; }
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 2000 -implicit:class -d "$work/out" \
  -cp "$(cat $dev/deps.cp):$dev/aar-classes:$dev/aar-test-classes" -sourcepath "$srcpath" "$@" 2>&1 \
  | grep -v "^Note:" 
exit ${PIPESTATUS[0]}
