#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and runs Debian's aapt:
# R.java for the app and each AAR package, the resource apk, and Robolectric's test_config.properties.
# Usage: android.sh <build dir>
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$top/src/main/AndroidManifest.xml"
mkdir -p "$out/unpacked" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=(-S "$top/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test comes with Robolectric and belongs on the test class path only.
    case "$name" in
        monitor-*|espresso-*|core-*|runner-*|ext-*) target="$out/test-classes" ;;
        *) target="$out/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ "$target" = "$out/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" "${assets[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=com.android.calculator2
PROPS
