#!/bin/bash
# Unpacks the androidx AARs and makes R.java and target/resources.apk with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -s "$d/R.txt" ]; then
    # framework-res.apk is API 29 and has no android:lStar (API 31)
    sed -i '/name="android:lStar"/d' "$d/res/values/values.xml" 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  "$T"/generated-sources/r/androidx/core/R.java
