#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class output,
# links all resources with Debian's aapt (R for the app and every library package, plus the
# resource package Robolectric loads) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
resdirs=(-S src/main/res)
[ -d stubs/res ] && resdirs+=(-S stubs/res)
pkgs=(com.blogspot.atifsoftwares.animatoolib)
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    # aapt v1 does not take these forms: <id name=".."/>, format= on android: attrs.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AAR dependencies (androidx.test) go on the test class path only.
for aar in $T/test-aars/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $T/aar/test.jar && unzip -q -o $T/aar/test.jar -d $T/test-classes
done
# ids that material's layouts use as @id/ without declaring them.
mkdir -p $T/aar/ids/res/values
grep -rhoE '@id/[A-Za-z0-9_]+' $T/aar/material-*/res/layout* | sed 's#@id/##' | sort -u \
  | awk 'BEGIN{print "<resources>"} {print "  <item type=\"id\" name=\"" $1 "\"/>"} END{print "</resources>"}' \
  > $T/aar/ids/res/values/ids.xml
resdirs+=(-S $T/aar/ids/res)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${resdirs[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanmerix.bazar
PROPS
