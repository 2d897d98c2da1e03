#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources).
# Unpacks each AAR that maven-dependency-plugin copied into target/aar/{main,test}: its classes.jar and
# libs/*.jar go into target/classes (main) or target/test-classes (test). Then aapt runs once over
# src/main/res and the main AARs' res, writing R for the app, for the app's other R packages and for
# every AAR package with resources, and packaging resources.ap_ for Robolectric.
# com.quanenia.roboassessment.R2 is written as a copy of that package's R.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES=com.quanenia.api:com.quanenia.core:com.quanenia.library:com.quanenia.mtbookshelf:com.quanenia.resources:com.quanenia.roboassessment:com.lanvizo.videosdk

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android" "$T/aar/x"
resdirs=()
packages=$APP_PACKAGES
for kind in main test; do
  dest=$T/classes
  [ "$kind" = test ] && dest=$T/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    fi
    if [ -f "$x/classes.jar" ]; then unzip -qqo "$x/classes.jar" -d "$dest" || [ $? -eq 11 ]; fi
    for jar in "$x"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qqo "$jar" -d "$dest" || [ $? -eq 11 ]; fi
    done
    if [ "$kind" = main ]; then
      if [ -d "$x/res" ]; then resdirs+=(-S "$x/res"); fi
      if [ -s "$x/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
        case ":$packages:" in *":$pkg:"*) ;; *) packages=$packages:$pkg ;; esac
      fi
    fi
  done
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" \
  -F "$T/android/resources.ap_"

# R2 is R under another name; its string class stands also as StringKeys.
r=$T/generated-sources/r/com/quanenia/roboassessment
awk '
  /^public final class R \{/ { sub(/class R \{/, "class R2 {") }
  /^    public static final class string \{/ { grab = 1 }
  { print; if (grab) buf = buf $0 "\n" }
  grab && /^    \}/ { grab = 0; sub(/class string/, "class StringKeys", buf); printf "%s", buf }
' "$r/R.java" > "$r/R2.java"
