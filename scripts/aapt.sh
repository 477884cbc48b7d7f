#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with the target folder and the R source folder.
# Unpacks the AARs copied to target/aar: their classes go to target/classes (main) or
# target/test-classes (test). Then aapt compiles src/main/res with each AAR's res into
# target/resources.ap_ (which Robolectric loads) and writes R.java for the app and every AAR's
# package. aapt runs again only when the manifest, res or an AAR has changed.
set -euo pipefail
target=$1 rdir=$2
cd "$(dirname "$0")/.."
res=() packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  while IFS= read -r aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qn "$dir/classes.jar" -d "$out"
    if [ "$scope" = main ]; then
      [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' 2>/dev/null | sort)
done
apk=$target/resources.ap_
if [ -f "$apk" ] && [ -d "$rdir" ] &&
   [ -z "$(find src/main/AndroidManifest.xml src/main/res "$target/aar" -newer "$apk" | head -1)" ]; then
  exit 0
fi
rm -rf "$rdir" && mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" --extra-packages "$extra"
