#!/usr/bin/env bash
# android-res.sh <basedir> <build dir> -- run by exec-maven-plugin in generate-sources.
# Also writes R for the packages the code imports R from besides the manifest package.
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
base=$1; out=$2
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# 1. Maven puts no AAR on a class path: unpack each AAR that copy-dependencies put in
#    target/aar/{main,test}, and its classes.jar + libs/*.jar into target/classes (main)
#    or target/test-classes (test-scope AARs such as androidx.test:monitor).
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
unaar() {
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; x "$a" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$2"; fi; done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unaar "$out/aar/main" "$out/classes"
unaar "$out/aar/test" "$out/test-classes"

# 2. aapt (v1): app res/ first (leftmost -S wins), then each AAR's non-empty res/ as overlay.
#    R.java for the manifest package and, via --extra-packages, for each such AAR's package.
res=(-S "$base/src/main/res"); pkgs=(com.news.player com.fentedex.news com.plugin.ui com.facebook)
for d in "$out"/aar/main/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m "${assets[@]}" --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

# 3. Robolectric (binary resources) reads this from the test class path.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$out/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$out/test-classes/com/android/tools/test_config.properties"
