#!/usr/bin/env bash
# Unpacks the aar libraries, puts their classes on the class path and runs Debian's aapt over the
# app's and the libraries' resources: R.java for every package and target/resources.ap_ for
# Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res_args=()
packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# Aars that only the tests use (Robolectric's androidx.test monitor): their classes go to
# target/test-libs, which surefire adds to the test class path.
mkdir -p target/test-libs
for aar in target/test-aars/*.aar; do
  [ -f "target/aars/$(basename "$aar")" ] && continue
  unzip -q -o -d "target/aar/test" "$aar" classes.jar
  unzip -q -o "target/aar/test/classes.jar" -d target/test-libs
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$extra"
