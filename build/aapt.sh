#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# links the app's resources with theirs through Debian's aapt into R sources and resources.ap_.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$(cd - >/dev/null && realpath "$aar")")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$(realpath "../aar-unpacked/$name/classes.jar")")
    rm -rf "$target/classes/META-INF"
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know <id name="x"/>; the same id written as an item links.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
