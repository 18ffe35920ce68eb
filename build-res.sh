#!/usr/bin/env bash
# Unpacks the androidx and Sketch .aar files (classes onto the class path, res/ to aapt) and makes, with Debian's
# aapt, the R classes of the app, platform.photo and the libraries, and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=$(realpath -m "${1:-target}")
mkdir -p "$out/aar-res" "$out/classes" "$out/generated-sources/r" "$out/test-config/com/android/tools"
res=() pkgs=platform.photo
for aar in "$out"/aars/*.aar; do
  d="$out/aar-res/$(basename "$aar" .aar)"
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.bmy.bmynovel
PROPS
