#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path, and runs
# Debian's aapt to make R and the resource package (target/app.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$T/aar/$name"
  unzip -qo "$aar" -d "$T/aar/$name"
  dest=$T/classes
  case $name in test-*) dest=$T/test-classes;; esac
  [ -f "$T/aar/$name/classes.jar" ] && unzip -qo "$T/aar/$name/classes.jar" '*.class' -d "$dest"
  # maps-utils is used for its classes only; the test monitor has no resources for the app.
  case $name in android-maps-utils|test-*) continue;; esac
  if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    res+=(-S "$T/aar/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
# androidx.core and support-compat both define these enum attrs; aapt rejects the second copy.
perl -0pi -e 's#<attr (format="[^"]*" )?name="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle)"( format="[^"]*")?>.*?</attr>#<attr name="$2"/>#gs' \
  $T/aar/core/res/values/values.xml
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
