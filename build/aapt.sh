#!/bin/bash
# Builds R (for the app and every AAR that has resources), the resource apk, and puts the AARs' classes in the output folder
# from the AARs that Maven copied into $1/aars. Run by Maven (exec-maven-plugin).
set -e
out=$1
cd "$(dirname "$0")/.."
aars=$out/aars
for a in "$aars"/*.aar; do
    mkdir -p "${a%.aar}" && (cd "${a%.aar}" && jar xf "$a")
done
res=() pkgs=()
for d in "$aars"/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/resources/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.valdaria.localism
PROPS
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$jar"); fi
done
