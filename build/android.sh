#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-main and target/aar-test, puts their classes on
# the class path, runs Debian's aapt over the app's and the libraries' resources (R.java sources and
# the resource APK Robolectric reads), writes Robolectric's test_config.properties and makes the
# stand-in server's TLS key and trust stores.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-ids $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/res-ids/res/values $T/generated-sources/r $T/assets

unpack() { # aar dir, classes dest
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local name d
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    [ "$2" = "$T/classes" ] && echo "$d" >> $T/aar/main.list
  done
  return 0
}
: > $T/aar/main.list
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes

RES=(-S src/main/res)
PKGS=()
while read -r d; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither <id name=".."/> nor a format on a redeclared framework attribute
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
      -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
    RES+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  # only packages whose R a library's byte code or the app's sources read get an R class
  slash=${pkg//./\/}
  if { unzip -p "$d/classes.jar" 2>/dev/null || true; } | grep -ac "$slash/R\\$" >/dev/null \
      || grep -rqs "$pkg\\.R\\b" src/main/java stubs/android/java; then
    PKGS+=("$pkg")
  fi
done < $T/aar/main.list

# every id that a layout names, declared once, so forward @id references resolve
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sed -E 's/@\+?id\///' | sort -u \
    | sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'
} > $T/res-ids/res/values/ids.xml
RES+=(-S $T/res-ids/res)

[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${RES[@]}" -A $T/assets ${EXTRA:+--extra-packages $EXTRA} -J $T/generated-sources/r -F $T/coinnow.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/coinnow.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.ixrotix.coinnow
EOF

# TLS for the stand-in server: one self-signed certificate for every host in stubs/hosts
S=$T/standin
if [ ! -f $S/trust.p12 ] && [ -f stubs/hosts ]; then
  mkdir -p $S
  SAN=$(awk '!/^#/ && NF > 1 {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -keystore $S/server.p12 -storetype PKCS12 -storepass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$SAN" >/dev/null 2>&1
  keytool -exportcert -keystore $S/server.p12 -storepass standin -alias standin -file $S/standin.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $S/trust.p12 -storetype PKCS12 -storepass standin -alias standin \
    -file $S/standin.cer >/dev/null 2>&1
fi
