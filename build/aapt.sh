#!/bin/bash
# Maven puts no AAR on a class path: this unpacks each AAR that copy-dependencies left in target/aar
# (classes.jar and libs/*.jar into target/classes, res/ for aapt) and has Debian's aapt make R for the
# app, for every AAR's package and for com.LandaRex.McRoom, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/assets $T/generated-sources/r
packages=com.LandaRex.McRoom
res=()
for aar in $(find $T/aar -name '*.aar' | sort); do
    d=$T/aar-x/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
