#!/usr/bin/env bash
# Run by the build in target/: puts the AARs' classes into classes/, makes R for the app and for
# every AAR package and resources.ap_ in one aapt run, and tells Robolectric where they are.
# Arguments: the project's folder and Debian's framework-res.apk.
set -e
base=$1
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=''
packages=''
for f in $(find aars -name '*.aar' | sort); do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" $res -J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
