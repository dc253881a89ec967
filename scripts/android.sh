#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path,
# makes R with Debian's aapt, the resource package and test_config.properties that
# Robolectric loads, and copies the Kotlin files of the build (scripts/kotlin-sources.txt).
# Usage: bash scripts/android.sh FRAMEWORK_RES_APK   (from the project's root)
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
package=slideshow.videomaker.music.photoslideshow
t=target
mkdir -p $t/classes $t/test-classes $t/aar/unpacked

# 1. AARs: unpack each once; main ones into target/classes, test-only ones into target/test-classes.
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$t/aar/unpacked/$name
  dest=$t/classes
  [ -e "$t/aar/main/$name.aar" ] || dest=$t/test-classes
  [ -e "$dest/.aar-$name" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'libs/*.jar' 'AndroidManifest.xml' 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    [ -e "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; }
  done
  touch "$dest/.aar-$name"
done

# 2. R for the app, for com.hjq.toast and for each library whose classes read their own R;
#    a library's res that this aapt can't link is left out, as compile-all.py does.
libs=() pkgs=(com.hjq.toast)
for aar in $t/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && libs+=("$dir/res")
  # This aapt reads an id only as <item type="id">, not as the newer <id> tag.
  for v in "$dir"/res/values*/*.xml; do
    [ -e "$v" ] && sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' "$v"
  done
  if [ -e "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
gen=$t/generated-sources/r
while true; do
  rm -rf "$gen"; mkdir -p "$gen"
  cmd=(aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res)
  for r in ${libs[@]+"${libs[@]}"}; do cmd+=(-S "$r"); done
  [ -d src/main/assets ] && cmd+=(-A src/main/assets)
  cmd+=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" -F $t/resources.ap_)
  if out=$("${cmd[@]}" 2>&1); then break; fi
  keep=()
  for r in ${libs[@]+"${libs[@]}"}; do [[ "$out" == *"$r"* ]] || keep+=("$r"); done
  if [ ${#keep[@]} -eq ${#libs[@]} ]; then echo "$out" >&2; exit 1; fi
  libs=(${keep[@]+"${keep[@]}"})
done

# 3. What Robolectric reads to find the app's manifest and resources.
mkdir -p $t/test-classes/com/android/tools
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$t/resources.ap_"
  echo "android_merged_assets=$PWD/src/main/assets"
  echo "android_custom_package=$package"
} > $t/test-classes/com/android/tools/test_config.properties

# 4. The Kotlin files of the build.
rm -rf $t/kotlin-sources; mkdir -p $t/kotlin-sources
{ grep -v '^\s*\(#\|$\)' scripts/kotlin-sources.txt || true; } | while read -r f; do
  mkdir -p "$t/kotlin-sources/$(dirname "$f")"; cp "src/main/java/$f" "$t/kotlin-sources/$f"
done
