#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR's classes into target/classes, makes R and the
# resource table with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"

res_args=() packages=com.zenrira.video
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOT
