#!/usr/bin/env bash
# Unpacks the AAR dependencies, compiles the Android resources with aapt into R classes and
# target/resources.ap_, and writes the file through which Robolectric finds them.
set -euo pipefail
ROOT="$(pwd)"
T="$ROOT/target"
MANIFEST="$ROOT/consent/src/main/AndroidManifest.xml"
OWN_RES=("$ROOT/consent/src/main/res" "$ROOT/privacy/src/main/res")
OWN_PACKAGES="com.zentatix.lib.privacy"

rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"

args=()
packages="$OWN_PACKAGES"
for aar in "$T"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$T/aar-unpacked/$name"
  unzip -qq -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    args+=(-S "$dir/res")
  fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

# The host's configuration files: the example's, then the tests' own (which win).
for a in "$ROOT/example/assets" "$ROOT/src/test/assets"; do
  [ -d "$a" ] && cp -r "$a"/. "$T/assets/"
done

own=()
for r in "${OWN_RES[@]}"; do [ -d "$r" ] && own+=(-S "$r"); done

aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${own[@]}" "${args[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=com.zentatix.lib.consent
PROPS
