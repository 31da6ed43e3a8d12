#!/usr/bin/env bash
# Does what Android's Gradle plugin would do for this Maven build: unpacks the AAR dependencies
# (their classes into target/classes, the test-only ones into target/test-classes), compiles all
# resources with Debian's aapt into the R classes and target/resources.ap_, and tells Robolectric
# where the manifest and that resource package are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
packages=com.dream.sports.ad
res=()
for aar in "$t"/aar/*.aar; do
    d="$t/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
    if [ -d "$d/res" ]; then
        # Debian's aapt knows only the long form of an id item.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for aar in "$t"/aar-test/*.aar; do
    if [ ! -f "$t/aar/$(basename "$aar")" ]; then
        d="$t/aar-x/test-$(basename "$aar" .aar)"
        unzip -qo "$aar" classes.jar -d "$d"
        unzip -qo "$d/classes.jar" -d "$t/test-classes"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dream.bookkeeping
PROPS
