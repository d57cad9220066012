#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go onto the class path
# (target/classes; androidx.test's onto target/test-classes), and their res are linked with the
# app's res in ONE aapt call, which writes R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
# Up to date when nothing it reads is newer than its output.
if [ -f "$t/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml "$t/aars" -newer "$t/resources.ap_" | head -1)" ]; then
    exit 0
fi
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in $(cd "$t/aars" && find . -name '*.aar' | sort); do
    dir="$t/aar/$(echo "${aar#./}" | tr / _)"
    unzip -qo "$t/aars/$aar" -d "$dir"
    case "$aar" in
        ./androidx/test/*) unzip -qo "$dir/classes.jar" -d "$t/test-classes" -x 'META-INF/*'; continue ;;
    esac
    # Exit 11: a classes.jar that holds nothing but META-INF (support-v4).
    unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
