#!/bin/bash
# Unpacks the AARs that Maven fetched, puts their classes on the class path and builds R
# (the app's and every library's) and the resource package with Debian's aapt.
set -euo pipefail
T=target
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar)
  mkdir -p $d && unzip -qo $a classes.jar 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
done
mkdir -p $T/classes
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  # aapt 1 doesn't know <id name=…/> in values
  [ -d $d/res ] && { grep -rlE '<id name=' $d/res || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
done
S=(); P=()
for d in $T/aar/*/; do
  [ -d $d/res ] && S+=(-S $d/res) && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# R of the stand-in libraries in stubs/ whose code reads its resources from src/main/res
P+=(telenor.com.ep_v1_sdk com.poovam.pinedittextfield)
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
