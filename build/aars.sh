#!/usr/bin/env bash
# Called by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that maven-dependency-plugin copied to target/aar: their classes go into target/classes (the
# test-scope androidx.test ones into target/test-classes). Then Debian's aapt compiles the app's
# resources and assets with the libraries' resources into R classes and target/resources.ap_,
# which Robolectric reads through test_config.properties.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_dirs=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  case "$name" in
    androidx.test*) out="$t/test-classes" ;;
    *) out="$t/classes" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -0 jpg -0 jpeg \
  -M src/main/AndroidManifest.xml -I "$framework_res" "${res_dirs[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mivorio.dev438479.app413083
PROPS
