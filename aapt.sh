#!/bin/bash
# Run by the build (generate-sources): unpacks the AARs that copy-dependencies put in target/aar, puts
# their classes on the class path, and makes R (for the app's packages and every library's) and
# target/resources.ap_ with Debian's aapt.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r
S=""; P="com.syridex.core:com.syridex.dubbingnew:com.syridex.picbook:com.syridex.picbooknew"
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  [ -d $d/res ] && [ "$(ls $d/res)" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages $P -F $t/resources.ap_
