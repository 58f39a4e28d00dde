#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources), after the AARs are copied into target/aars:
# unpacks each AAR and puts its classes on the class path (target/classes), then has Debian's aapt make
# R.java for com.lorvator.client and for each library package, and the resource apk that
# Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r" src/main/assets

res=() packages=()
for file in "$out"/aars/*.aar; do
  aar=${file%.aar}/
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
  fi
  # androidx repeats the support library's resources, with other attribute formats: its R comes from those
  case $aar in */androidx.*) ;; *) if [ -d "${aar}res" ]; then res+=(-S "${aar}res"); fi ;; esac
  package=$(grep -o 'package="[^"]*"' "${aar}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$package")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$out/resources.ap_"

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.lorvator.client
PROPS
