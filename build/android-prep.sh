#!/bin/bash
# Unpacks the AAR dependencies (Maven puts none on a class path) and makes R and the
# resource apk with Debian's aapt. Called by maven-antrun-plugin in generate-sources:
#   android-prep.sh <basedir> <target> <main aars, ':'-separated> <test aars, ':'-separated>
set -e
base="$1"; target="$2"; main_aars="$3"; test_aars="$4"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # aar, classes dir
  local aar="$1" out="$2" ver art grp
  ver=$(dirname "$aar"); art=$(dirname "$ver"); grp=$(dirname "$art")
  grp=${grp#*/repository/}; grp=${grp//\//.}
  local dir="$target/aar/$grp.$(basename "$art")"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  return 0
}
IFS=':' read -ra list <<< "$main_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done
IFS=':' read -ra list <<< "$test_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/test-classes"; done
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/002_com/src/main/AndroidManifest.xml" \
  -S "$base/002_com/src/main/res" \
  -S "$target/aar/com.android.support.support-compat/res" \
  $( [ -d "$base/002_com/src/main/assets" ] && echo -A "$base/002_com/src/main/assets" ) \
  -I "$framework" \
  -F "$target/resources.ap_" \
  --extra-packages android.support.compat:androidx.core:androidx.recyclerview
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/002_com/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.obbedex.services
PROPS
