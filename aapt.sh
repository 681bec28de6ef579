#!/bin/bash
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do d=${a%.aar}; [ -d $d ] || unzip -q -o $a -d $d; done
for d in $T/aar/*/; do d=${d%/}
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar)
  if [ -d $d/res ]; then
    find $d/res -path "*/values*" -name "*.xml" -exec sed -i -E 's@<id name="([^"]+)"\s*/>@<item name="\1" type="id"/>@g' {} +
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --auto-add-overlay --extra-packages com.peldatra.kaster$P -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.peldatra.turner
android_merged_assets=$PWD/src/main/assets
EOP
