#!/usr/bin/env bash
# Called by Maven in generate-sources (see pom.xml). Input: the .aar files that
# maven-dependency-plugin copied to $T/aars/{main,test}. Output:
#  - each AAR's classes.jar unpacked into $T/classes (main) or $T/test-classes (test),
#    which are on javac's and surefire's class paths;
#  - R.java for the app and every library package that has resources ($T/generated-sources/r);
#  - the compiled resource package $T/app.ap_ that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=$(realpath "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "missing: apt-get install aapt android-framework-res" >&2; exit 1; }

res=(-S src/main/res); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/$scope/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF)
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$out" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); done
    if [ $scope = main ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FW" "${extra[@]}" -J "$T/generated-sources/r" -F "$T/app.ap_"
