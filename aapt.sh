#!/usr/bin/env bash
# Android build step for the plain-Maven build, run by exec-maven-plugin in generate-sources:
#  * classes.jar (+ libs/*.jar) of each AAR in target/aar -> target/classes
#  * test AARs stay unpacked in target/test-aar/<groupId.artifactId>/ (surefire's class path)
#  * aapt: R.java for the app and every library with symbols, and the resource APK Robolectric loads
# usage: aapt.sh <basedir> <target dir> <jar tool> <framework-res.apk>
set -euo pipefail
BASE=$1; T=$2; JAR=$3; FRAMEWORK=$4
GEN=$T/generated-sources/r
OUT=$T/android
mkdir -p "$T/classes" "$GEN" "$OUT"

unpack() { rm -rf "$2"; mkdir -p "$2"; (cd "$2" && "$JAR" xf "$1"); }

RES_ARGS=(-S "$BASE/src/main/res")   # the first -S wins: app resources override library ones
PKGS=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  unpack "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && "$JAR" xf "$j"); fi
  done
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF/MANIFEST.MF"
for aar in "$T"/test-aar/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" "${aar%.aar}"; fi
done
ASSETS=()   # Robolectric reads assets from the resource APK
if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" ${ASSETS[@]+"${ASSETS[@]}"} \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
