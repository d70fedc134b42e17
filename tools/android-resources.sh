#!/usr/bin/env bash
# Unpacks the Android libraries (.aar) that Maven copied to target/aar, puts their classes on the
# class path (target/classes) and runs Debian's aapt over the app's resources and theirs: R for the
# app and for each library, and target/resources.ap_, the resource apk Robolectric reads.
# Work whose inputs have not changed since the last run is skipped.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
out=${OUT:-target}
mkdir -p "$out/classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for aar in "$out"/aar/*.aar; do
  dir="${aar%.aar}"
  stamp="$out/classes/.unpacked-$(basename "$dir")"
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
    done
    touch "$stamp"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
apk="$out/resources.ap_"
if [ -f "$apk" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res "${assets[@]:1}" "$out"/aar -newer "$apk" -print -quit)" ]; then
  exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$apk"
