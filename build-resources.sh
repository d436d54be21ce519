#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that Maven resolved, runs Debian's aapt
# on the app's and the libraries' res/ to make R.java and the resource apk that Robolectric reads, and gives each
# library package an R whose classes extend the app's, so that library code finds the same merged ids.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")"
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/android" "$gen"

res_args=(-S src/main/res)
packages=()
unpack() { # $1 = aar, $2 = class output
  local dir=$target/aar/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
}
main=$(cat "$target/aars-main.txt")
IFS=: read -r -a aars <<< "$main"
for aar in "${aars[@]}"; do unpack "$aar" "$target/classes"; done
IFS=: read -r -a aars <<< "$(cat "$target/aars-test.txt")"
for aar in "${aars[@]}"; do [[ ":$main:" == *":$aar:"* ]] || unpack "$aar" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -J "$gen" -F "$target/android/resources.ap_"

app_r=$gen/com/evrelin/virtualscoreboard/R.java
sed -i 's/public final class R/public class R/; s/public static final class/public static class/' "$app_r"
classes=$(grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}')
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = com.evrelin.virtualscoreboard ] && continue
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends com.evrelin.virtualscoreboard.R.$c {}"; done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done
