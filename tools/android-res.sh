#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no Android
# resource compiler, so this script
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars and target/test-aars,
#  2. runs Debian's aapt over the app's and the AARs' resources: R for the app and every library,
#     and target/resources.ap_ (resources + assets) for Robolectric,
#  3. puts the AARs' classes into target/classes (test-only AARs into target/test-classes),
#  4. writes Robolectric's com/android/tools/test_config.properties under target/test-config/default, and for
#     each bundled-settings mode under src/test/modes/<mode>/assets (asset files that replace the shipped ones)
#     a resources apk with those assets and its own target/test-config/<mode> (pom.xml: one surefire run each).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar-unpacked" "$t/generated-sources/r" "$t/test-config" "$t/modes" "$t/test-classes/com/android"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

# 1. + 3. unpack the AARs
res_args=() pkgs=()
unpack() { # $1 aar dir, $2 class output, $3 "res" to compile its resources
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2"; done
    if [ "${3:-}" = res ] && [ -d "$d/res" ]; then
      # aapt v1 rejects the <id name="x"/> shorthand
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
      res_args+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}
unpack "$t/aars" "$t/classes" res
unpack "$t/test-aars" "$t/test-classes"

# 2. aapt: the app's resources first (first wins)
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$base/src/main/res" "$base/src/main/assets"
aapt_package() { # $1 assets dir, more args
  local assets=$1; shift
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
    ${extra:+--extra-packages "$extra"} "$@"
}
test_config() { # $1 mode, $2 resources apk
  mkdir -p "$t/test-config/$1/com/android/tools"
  cat > "$t/test-config/$1/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$2
android_custom_package=com.galmenix.fm
PROPS
}
aapt_package "$base/src/main/assets" -J "$t/generated-sources/r" -F "$t/resources.ap_"
test_config default "$t/resources.ap_"

# 4. the other bundled-settings modes
for m in "$base"/src/test/modes/*/; do
  [ -d "$m/assets" ] || continue
  mode=$(basename "$m")
  mkdir -p "$t/modes/$mode"
  cp -r "$base/src/main/assets" "$t/modes/$mode/" && cp -r "$m/assets/." "$t/modes/$mode/assets/"
  aapt_package "$t/modes/$mode/assets" -F "$t/modes/$mode/resources.ap_"
  test_config "$mode" "$t/modes/$mode/resources.ap_"
done
