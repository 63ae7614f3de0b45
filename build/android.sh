#!/bin/bash
# Build step called by pom.xml (antrun): unpacks the AARs that the dependency plugin copied, puts
# their classes.jar and libs/*.jar on the class paths (target/classes, test ones in
# target/test-classes) and makes R for the app and each library that has resources, plus the APK
# of resources that Robolectric reads, with Debian's aapt. Usage: android.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2

unpack() {
  local aars=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    local out=$target/aar/$(basename "$aar" .aar)
    [ -f "$classes/.$(basename "$aar")" ] && continue
    # The test AARs are copied with the main ones: only those that the main ones lack go here.
    [ "$aars" != "$target/aars/main" ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      # unzip answers 11 for a jar that holds nothing but META-INF.
      [ -e "$jar" ] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$classes/.$(basename "$aar")"
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The app's res first: the first -S wins.
args=(-S src/main/res)
packages=()
for aar in "$target"/aars/main/*.aar; do
  out=$target/aar/$(basename "$aar" .aar)
  [ -n "$(find "$out/res" -type f 2>/dev/null | head -1)" ] || continue
  args+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -A src/main/assets -I "$framework" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.apk"
# aapt writes a Manifest.java beside each R; the app keeps its own, and no library uses them.
find "$gen" -name Manifest.java -delete
