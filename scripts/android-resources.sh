#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class paths, makes the bundled database asset from its SQL schema, copies the
# font asset, and runs Debian's aapt to make R.java (app and libraries) and the resource APK
# that Robolectric reads.
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/aapt"; assets="$target/generated-assets"
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$assets" "$target/aar-unpacked"

res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  case "$name" in androidx.test.*) out="$target/aar-test-classes" ;; *) out="$target/aar-classes" ;; esac
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ "$out" = "$target/aar-classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

cp -r "$target/aar-classes/." "$target/classes/"
[ -d "$target/aar-test-classes" ] && cp -r "$target/aar-test-classes/." "$target/test-classes/"

# The bundled database: made from the plain SQL schema, at the version DBHelper expects.
rm -f "$assets/mobilePos.db"
sqlite3 "$assets/mobilePos.db" < "$base/src/main/schema/mobilePos.sql"

# The font asset CrashApplication loads: a CJK font from Debian's packages under the given name.
cp /usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf "$assets/mysongti.ttf"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" --extra-packages "$extra" \
  -J "$gen" -F "$target/androidversion.apk"
