#!/bin/sh
# Makes R and the resource apk from src/main/res and the AARs' res/ with Debian's aapt,
# and puts each AAR's classes where javac and surefire read them.
set -eu
B=$1; T=$2; FRAMEWORK=$3
GEN=$T/generated-sources/r
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp"
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue; rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
RES="-S $B/src/main/res"; PKGS=""
for d in "$T"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$pkg"; fi
done
PKGS=${PKGS#:}
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" $RES -I "$FRAMEWORK" \
  -J "$GEN" ${PKGS:+--extra-packages "$PKGS"} -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
for kind in main test; do
  if [ $kind = main ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$T"/aar/$kind/*/classes.jar "$T"/aar/$kind/*/libs/*.jar; do
    [ -f "$j" ] || continue; unzip -qo "$j" -d "$out"
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
