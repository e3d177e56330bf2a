#!/bin/bash
# Generates R.java (app packages + every AAR's package) and target/aapt/resources.ap_ with Debian's aapt.
set -euo pipefail
BASE="$1"; APP_PKG="$2"; EXTRA_APP_PKGS="$3"
OUT="$BASE/target"; AARS="$OUT/aars"; GEN="$OUT/generated-sources/aapt"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$AARS" "$OUT/aar-classes"; mkdir -p "$GEN" "$OUT/aapt" "$AARS" "$OUT/aar-classes"
# unpack every AAR; its classes.jar (and libs/*.jar) go into target/aar-classes (NOT target/classes:
# kotlinc cannot resolve nested Java classes that sit in its own -d directory)
for f in "$OUT"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  # a classes.jar rewritten by jarjar (target/jarjar/<aar name>.jar) replaces the AAR's own
  [ -f "$OUT/jarjar/$(basename "$f" .aar).jar" ] && cp "$OUT/jarjar/$(basename "$f" .aar).jar" "$d/classes.jar"
  # aapt (v1) rejects a format on an android: attr inside <declare-styleable>, and <id> tags (aapt2 accepts them)
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
    sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/<id name=/<item type="id" name=/g' {} +
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -n "$j" -d "$OUT/aar-classes"
  done
done
res=(-S "$BASE/src/main/res")          # left-most -S wins on duplicate names
pkgs=()
IFS=: read -ra pkgs <<< "$EXTRA_APP_PKGS"
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/aapt/resources.ap_"
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/aapt/resources.ap_
android_custom_package=$APP_PKG
P
