#!/usr/bin/env bash
# Puts the classes of the AARs on the class path, makes R for the app and every AAR package with Debian's aapt,
# and tells Robolectric where the manifest and the resource apk are (com/android/tools/test_config.properties).
set -euo pipefail
T=target
MANIFEST=src/main/AndroidManifest.xml
APP_PACKAGES="com.tortarel.JustErp.app.stallssync:com.tortarel.JustErp.app.webinfo:com.tortarel.JustErp.lib.logic:com.tortarel.JustErp.lib.style:com.tortarel.JustErp.lib.utils"
unz() { local r=0; unzip -qqo "$@" || r=$?; [ $r -eq 0 ] || [ $r -eq 1 ] || [ $r -eq 11 ]; }   # an empty classes.jar: 1 or 11

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x"
RES_ARGS=()
PKGS="$APP_PACKAGES"
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar/x/$(basename "$aar" .aar)"
    rm -rf "$x"; mkdir -p "$x"; unz "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -e "$jar" ]; then unz "$jar" -x 'META-INF/*' -d "$dest"; fi
    done
    if [ "$scope" = main ]; then
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES_ARGS+=(-S "$x/res"); fi
    fi
  done
done

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/tortarel/Jht/Manifest.java"   # the checked-in one stays

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tortarel.Jht
PROPS
