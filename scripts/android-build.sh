#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: puts the classes of each AAR on the class
# paths, makes R.java and the resource apk with aapt, and makes the stub server's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p "$t" && t=$(cd "$t" && pwd)
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x
res=()
pkgs=com.google.android.gms
for aar in $(find $t/aars -name '*.aar' | sort); do
  x=$t/aar-x/$(basename "$aar" .aar)
  rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
  dest=$t/classes
  case "$aar" in */androidx/test/*) dest=$t/test-classes ;; esac
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $dest || [ $? = 11 ]; fi
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && [[ "$dest" == */classes ]]; then
    res+=(-S "$x/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telrolio.pinelawn
P
if [ ! -f $t/stub-trust.p12 ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{for (i=2;i<=NF;i++) printf "dns:%s,", $i}')
  keytool -genkeypair -keystore $t/stub-keys.p12 -storetype PKCS12 -storepass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "san=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore $t/stub-keys.p12 -storepass changeit -alias stub -file $t/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $t/stub-trust.p12 -storetype PKCS12 -storepass changeit \
    -alias stub -file $t/stub.cer >/dev/null 2>&1
fi
