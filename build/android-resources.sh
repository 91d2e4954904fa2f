#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt, makes R for the app and for every library package,
# and puts the AARs' classes on the class path (Maven puts no AAR there). Run by Maven at
# generate-sources, after the AARs are copied into target/aar and target/aar-test.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
apk=$t/hiveinvoice.ap_
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=be.galvilia.hiveinvoice
PROPS
if [ -f "$apk" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" "$root/pom.xml" -newer "$apk" -print -quit)" ]; then
  exit 0
fi
rm -rf "$t/aar-res" "$t/generated-sources/r" "$t/aar-unpacked"
mkdir -p "$t/aar-res" "$t/generated-sources/r"
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  d=$t/aar-unpacked/$(basename "$(dirname "$aar")")/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
done
res=(-S "$root/src/main/res")
pkgs=()
unpack() { # the classes of one unpacked AAR into a class directory
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar")
  done
  return 0
}
for d in "$t"/aar-unpacked/aar/*; do
  unpack "$d" "$t/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  copy=$t/aar-res/$(basename "$d")
  cp -r "$d/res" "$copy"
  # What aapt 10 rejects in these libraries' resources, rewritten in the copies.
  find "$copy" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$copy" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$copy")
done
for d in "$t"/aar-unpacked/aar-test/*; do
  unpack "$d" "$t/test-classes"
done
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$apk.tmp"
find "$t/generated-sources/r" -name R.java > "$t/r-sources.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 -d "$t/classes" @"$t/r-sources.txt"
mv "$apk.tmp" "$apk"
