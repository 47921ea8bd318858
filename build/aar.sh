#!/usr/bin/env bash
# Unzips each AAR that Maven copied to target/aars: its classes onto the class path,
# its res/ and package name to aapt, which makes R and the resource package for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars-unpacked
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res_args=() packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  case "$name" in androidx.test.*) classes=target/test-classes ;; *) classes=target/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$classes" = target/classes ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
