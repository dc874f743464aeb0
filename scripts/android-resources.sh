#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks each AAR's classes into target/classes, makes
# the R classes and the resource package with Debian's aapt from the app's res/ and each AAR's res/,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
exploded=$target/aars-exploded
gen=$target/generated-sources/r
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=()
packages=com.firebase.ui.auth
for aar in "$target"/aars/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zaltedex.ssc_examination_app
EOF
