#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path: each AAR that
# dependency:copy-dependencies left in target/aar is unpacked, its jars expanded into target/classes,
# and its res/ linked with the app's by Debian's aapt into target/resources.ap_, with the libraries'
# R classes. Writes Robolectric's test_config.properties and the stand-in host's TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/classes" "$t/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 knows no AAPT2 <id name="x"/>
    grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/r" --custom-package "${pkgs[0]}" --extra-packages "$extra" -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obmelix.gadungaming
END
[ -f "$t/stub-tls.p12" ] || keytool -genkeypair -alias config-host -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=config-host.example -ext san=dns:config-host.example -storetype PKCS12 \
  -keystore "$t/stub-tls.p12" -storepass changeit -keypass changeit 2>/dev/null
