#!/usr/bin/env bash
# Unpacks each copied AAR into target/aars-unpacked/<name>/ (its res and manifest, for aapt), and its
# classes into target/classes, or into target/test-aar-classes for the test-only androidx.test ones.
set -euo pipefail
target=$1
rm -rf "$target/aars-unpacked" "$target/test-aar-classes"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/aars-unpacked"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in
    androidx.*) dest="$target/test-aar-classes" ;;
    *) dest="$target/classes" ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
done
