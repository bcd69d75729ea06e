#!/usr/bin/env bash
# Unzips each AAR's classes.jar and libs/*.jar into target/classes, compiles its res/ with aapt2
# into target/flata/<aar>.flata and lists its package in target/aar-packages.txt.
set -euo pipefail
t="$1"
rm -rf "$t/unpacked" "$t/flata"; mkdir -p "$t/unpacked" "$t/flata" "$t/classes"
: > "$t/aar-packages.txt"
for aar in "$t"/aars/*.aar; do
  n=$(basename "$aar" .aar); d="$t/unpacked/$n"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$t/flata/$n.flata"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
done
