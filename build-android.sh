#!/usr/bin/env bash
# Android build steps that Maven lacks (no Android SDK here): unpacks each AAR, puts its classes on
# the class path, and runs Debian's aapt over the app's and the AARs' resources to make R and the
# resource apk that Robolectric loads. Called by the pom: AAR_DIR R_DIR CLASSES_DIR TARGET_DIR.
set -euo pipefail
aar_dir=$1 r_dir=$2 classes=$3 target=$4
cd "$(dirname "$0")"
mkdir -p "$classes" "$r_dir"
res_args=()
for aar in "$aar_dir"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -A src/main/assets -J "$r_dir" --extra-packages android.support.v7.appcompat:com.google.android.gms \
  -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.lanvenia.ecard
EOF
