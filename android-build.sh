#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes on the main and test class paths, links the app's resources
# with theirs through Debian's aapt (R.java and the resource apk) and tells Robolectric where the
# app is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in "$T"/aars/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.transition \
    -J "$T/generated-sources/r" -F "$T/app-resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.apk
android_custom_package=com.zennetec.lowcalorierecipes
END
