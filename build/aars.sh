#!/usr/bin/env bash
# Run by Maven in target/: unpacks the support library's AARs, puts their classes on the class
# path, and has aapt make R for the app and each library package plus the resource apk.
set -e
mkdir -p aar-unpacked aar-test-unpacked classes assets generated-sources/aapt
for a in aar/*.aar; do d=aar-unpacked/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"; done
for a in aar-test/*.aar; do d=aar-test-unpacked/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"; done
for j in aar-unpacked/*/classes.jar aar-unpacked/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d classes
done
res=()
pkgs=()
for d in aar-unpacked/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/aapt -F resources.ap_
find generated-sources/aapt -name Manifest.java -delete
