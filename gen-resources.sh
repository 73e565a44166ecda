#!/bin/sh
# Run by Maven in generate-sources. Unpacks each AAR that maven-dependency-plugin copied to
# target/aar: its classes.jar into target/classes, its res/ to aapt. aapt then compiles the
# manifest with src/main/res and every AAR's res, writes R.java for the app, for com.qb.ad.sdk and
# for each AAR's package, and writes the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
out=$PWD/target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"
res="-S src/main/res"
packages=com.qb.ad.sdk
for aar in "$out"/aar/*.aar; do
    dir=$out/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$packages" \
    -F "$out/resources.apk"
