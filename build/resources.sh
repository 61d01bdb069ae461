#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/deps, puts their classes on the class path (target/classes,
# test ones in target/test-classes) and links the app's and the AARs' resources with Debian's aapt:
# R.java for every package, and the resource package that Robolectric's binary resource mode loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local d=$T/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attr
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    fi
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; fi
  done
  return 0
}

RES=(-S src/main/res); PKGS=com.baidu.ocr.ui
for a in $T/deps/main/*.aar; do
  unpack "$a" $T/aar-classes
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for j in $T/deps/main/*.jar; do
  unzip -l "$j" 'assets/*' >/dev/null 2>&1 && unzip -q -o "$j" 'assets/*' -d $T/jar-assets && cp -r $T/jar-assets/assets/. $T/assets/
done
for a in $T/deps/test/*.aar; do
  [ -f "$T/deps/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
cp -r $T/aar-classes/. $T/classes/
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A $T/assets -I $FW \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.meltelix.platform.flyControl
PROPS
