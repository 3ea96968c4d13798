#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (their classes into target/classes), then runs
# Debian's aapt over the app's resources and each AAR's, writing R classes and the resource apk that
# Robolectric loads. Run by the pom in generate-sources; the arguments are the project folder and
# the build folder.
set -e
cd "$1"
T=${2:-target}
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
# Debian's aapt refuses asset names outside ASCII (the default templates DefaultTem/*): those live
# in src/main/assets-named and are added to the apk as they are, with zip's UTF-8 name flag, which
# Robolectric needs to open them.
if [ -d src/main/assets-named ]; then
  AP=$(cd $T && pwd)/resources.ap_
  rm -rf $T/named && mkdir -p $T/named && cp -r src/main/assets-named $T/named/assets
  (cd $T/named && python3 -c 'import os, sys, zipfile
z = zipfile.ZipFile(sys.argv[1], "a")
for d, _, names in os.walk("assets"):
    for name in names:
        z.write(os.path.join(d, name))
z.close()' "$AP")
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.handset.GPLabelPro
PROPS
