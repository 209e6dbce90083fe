#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources; $1 is jetifier's class path):
# unpacks each AAR that maven-dependency-plugin copied to target/aars (rewriting those built against the old support
# library to AndroidX), puts their classes in target/classes, and links src/main/res with every AAR's res by aapt
# against Debian's framework-res.apk: R.java for the app and each library package, and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/jetified $T/generated-sources/r
mkdir -p $T/aar $T/jetified $T/classes $T/generated-sources/r

jetify=()
for aar in $(find $T/aars -name '*.aar' -not -path '*/aars/androidx/*' | sort); do
    unzip -p "$aar" classes.jar > $T/jetified/classes.jar 2>/dev/null || true
    if unzip -p $T/jetified/classes.jar 2>/dev/null | grep -ac 'android/support/' >/dev/null; then
        jetify+=("$aar" "$T/jetified/$(basename "$aar")")
    fi
done
rm -f $T/jetified/classes.jar
if [ ${#jetify[@]} -gt 0 ]; then
    java -cp "$1" build/Jetify.java "${jetify[@]}"
fi

res=() packages=()
for aar in $(find $T/aars -name '*.aar' | sort); do
    [ -f "$T/jetified/$(basename "$aar")" ] && aar="$T/jetified/$(basename "$aar")"
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lantania.zt
PROPS
