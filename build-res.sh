#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the class paths (the test-only
# ones onto the test class path), links the app's and the AARs' resources with Debian's aapt into
# R classes and target/res.apk, and tells Robolectric where the manifest and that apk are.
set -euo pipefail
t=target
res=()
pkgs=com.zm.sport_zy
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aar/$kind/*.aar; do
        d=$t/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qqo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $out 2>/dev/null
        done
        if [ $kind = main ] && [ -d "$d/res" ]; then
            # aapt 1 does not know aapt2's <id name="x"/> shorthand.
            find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$d/res")
            pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/res.apk \
    --extra-packages $pkgs
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/res.apk" > $t/test-classes/com/android/tools/test_config.properties
