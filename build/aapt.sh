#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with aapt (Maven has no Android plugin here).
# Arguments: project dir, target dir, framework-res.apk
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r" "$target/aar/x" "$target/aar/t"
res_args=(); packages=(tts com.huawei.accessibility.ailib)
unpack() { # $1 = aar, $2 = classes dir, $3 = where to unpack; echoes the unpacked folder
  local dir="$3/$(basename "$1" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" >/dev/null; fi
  done
  echo "$dir"
}
for aar in "$target"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes" "$target/aar/x")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$target/aar/main/$(basename "$aar")" ] && unpack "$aar" "$target/aar/test-classes" "$target/aar/t" >/dev/null
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
