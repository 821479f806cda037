#!/bin/sh
# Puts the support library's classes on the class paths, makes R and the resource APK with Debian's
# aapt, and tells Robolectric where they are.
set -e
t=$PWD/target
res=""
pkgs=""
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d
  unzip -qo $a -d $d
  case $a in */androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $out; fi
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/app.apk
android_custom_package=com.mivorio.dev821064.app970941
END
