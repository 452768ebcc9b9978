#!/bin/bash
# Run in generate-sources after copy-dependencies: puts each AAR's classes.jar on the class path,
# unpacks the apklib's sources, links all resources with aapt into R.java + one resource apk,
# and points Robolectric at that apk.
set -euo pipefail
cd "$(dirname "$0")"
T=target res=(-S src/main/res) pkgs=()
for lib in $T/dependency/*/*.apklib; do
  d=${lib%.apklib}; unzip -qo "$lib" -d "$d"; mkdir -p $T/generated-sources/r; cp -r "$d/src/." $T/generated-sources/r/
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for aar in $T/dependency/*/*.aar; do
  d=${aar%.aar}; unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
