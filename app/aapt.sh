#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt from the app's res, the filled-in settings
# (target/generated-res) and the AARs' res, and writes the test config that tells Robolectric where
# they are.
set -euo pipefail
app=$(cd "$1" && pwd)
root=$(cd "$app/.." && pwd)
target="$app/target"
libs=(); packages=()
for dir in "$root"/android-libs/target/aars-unpacked/*/; do
  case "$(basename "$dir")" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ]; then libs+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$target/generated-res" "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=br.com.evmevo.capex
CONFIG
