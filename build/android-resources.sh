#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, links src/main/res with their resources
# through Debian's aapt into R classes and a resource apk, puts each AAR's classes on the
# class path (target/classes) and tells Robolectric where the linked resources are.
set -euo pipefail
target=$1
framework=$2
root=$(pwd)
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/test-aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case $name in
    # test-only AARs (Robolectric's): their classes go on the test class path
    monitor-*|espresso-*) unzip -q -o -p "$aar" classes.jar > "$target/test-aars/${name%%-[0-9]*}.jar"; continue ;;
  esac
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 10 does not read <id name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  # the old support library (for Glide 3) gives its classes only, not its resources
  case $name in support-*|runtime-1.1.1|viewmodel-1.1.1) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" != "androidx.cardview" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
rm -f "$target/generated-sources/r/androidx/cardview/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valvavio.patientfacingapp
PROPS
