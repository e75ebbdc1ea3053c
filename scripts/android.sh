#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that Maven copied into
# $1/aar, puts their classes on the class paths, runs aapt for R and the resource apk that Robolectric
# loads, and makes the TLS key of the stand-in server (stubs/standin) with keytool.
set -euo pipefail
T=$1 SUPPORT=$2
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar/unpacked"
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    u=$T/aar/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$u" ]; then
      unzip -qo "$aar" -d "$u"
      [ -f "$u/classes.jar" ] && unzip -qo "$u/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$T/aar/unpacked/appcompat-v7-$SUPPORT/res" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages android.support.v7.appcompat -A src/main/assets
if [ ! -f "$T/standin-trust.p12" ]; then
  rm -f "$T/standin.p12" "$T/standin.crt"
  keytool -genkeypair -keyalg EC -groupname secp256r1 -storetype PKCS12 -keystore "$T/standin.p12" \
    -storepass changeit -keypass changeit -alias standin -dname CN=standin -validity 3650 \
    -ext SAN=dns:api.twitter.com,dns:c3.mmdev.example,dns:gdata.youtube.com 2>/dev/null
  keytool -exportcert -keystore "$T/standin.p12" -storepass changeit -alias standin -file "$T/standin.crt" 2>/dev/null
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$T/standin-trust.p12" -storepass changeit \
    -alias standin -file "$T/standin.crt" 2>/dev/null
fi
