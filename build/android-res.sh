#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) from the project dir, after
# maven-dependency-plugin wrote the paths of all AARs to target/aars.txt.
#  1. unzip each AAR to target/aars/<name>/; its classes.jar and libs/*.jar -> target/classes
#  2. aapt: app res + every AAR's res -> R.java for the app and for each library package,
#     and target/resources.ap_ (binary resources for Robolectric)
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
APP_PKG="$1"
ROOT="$(pwd)"
T="$ROOT/target"
GEN="$T/generated-sources/r"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then   # fresh Debian machine / CI as root
    echo "android-res.sh: installing aapt android-framework-res"
    (apt-get install -y -qq aapt android-framework-res || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }) >/dev/null
  else
    echo "android-res.sh needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1
  fi
fi

rm -rf "$GEN"; mkdir -p "$T/aars" "$T/classes" "$GEN" "$T/test-classes/com/android/tools"

res_args=(-S "$ROOT/src/main/res")   # first -S wins: app first, then libraries in class path order
pkgs=()
IFS=: read -r -a aars < "$T/aars.txt" || true   # file has no final newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aars/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$pkg" in android.support.*) continue;; esac   # support-library classes only (AndroidSlidingUpPanel): AndroidX holds their resources
    res_args+=(-S "$d/res")
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# the compiled sources: src/main/java and the stand-ins
rm -rf "$T/src"; cp -r "$ROOT/src/main/java" "$T/src"
[ -d "$ROOT/stubs/android" ] && cp -r "$ROOT/stubs/android/." "$T/src/"   # stand-ins for outside SDKs no registry serves

asset_args=(); [ -d "$ROOT/src/main/assets" ] && asset_args=(-A "$ROOT/src/main/assets")
extra_args=()
[ ${#pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  "${extra_args[@]}" \
  -J "$GEN" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: ${#aars[@]} AARs, R.java for $APP_PKG and ${#pkgs[@]} library packages"
