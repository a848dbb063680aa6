#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aar, and runs Debian's aapt:
# R classes into target/generated-sources/r, the resources apk into target/resources.ap_,
# and the Robolectric test config that points at them.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] || continue
  case "$name" in
    monitor|espresso-idling-resource) unzip -qo "$dir/classes.jar" -d "$target/test-classes"  ;;
    *) unzip -qo "$dir/classes.jar" -d "$target/classes"  ;;
  esac
done

res_args=()
for lib in appcompat-v7 design recyclerview-v7 transition; do
  res_args+=(-S "$target/aar/$lib/res")
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages xtom.frame:com.brirobex.audio:com.brirobex.filemanager:com.brirobex.map:com.brirobex.selectuser:io.rong.sight:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition \
  -F "$target/resources.ap_"
[ -f "$target/resources.ap_" ] || { echo "aapt wrote no resources apk" >&2; exit 1; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.lanvavo.dingoa
PROPS

# Stand-in of the native library behind com.brirobex.ddjni.JniUtils (stubs/jni), loaded through
# -Djava.library.path=target/native; JNI headers from the JDK that runs javac.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
if [ ! -f "$target/native/libJNIDxDdWork.so" ] || [ "$base/stubs/jni/JniUtils.c" -nt "$target/native/libJNIDxDdWork.so" ]; then
  gcc -std=c99 -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    "$base/stubs/jni/JniUtils.c" -o "$target/native/libJNIDxDdWork.so"
fi

# The backend stand-in's HTTPS certificate: self-signed, for every host in stubs/hosts; the JVM trusts
# it through javax.net.ssl.trustStore (target/backend-trust.p12), the server serves it from target/backend.p12.
if [ ! -f "$target/backend-trust.p12" ] || [ "$base/stubs/hosts" -nt "$target/backend-trust.p12" ]; then
  rm -f "$target/backend.p12" "$target/backend-trust.p12" "$target/backend.cer"
  san=$(grep -v '^#' "$base/stubs/hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
    -ext "SAN=$san" -keystore "$target/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt >/dev/null
  keytool -exportcert -alias backend -keystore "$target/backend.p12" -storepass changeit -file "$target/backend.cer" >/dev/null 2>&1
  keytool -importcert -alias backend -file "$target/backend.cer" -keystore "$target/backend-trust.p12" -storetype PKCS12 -storepass changeit -noprompt >/dev/null 2>&1
fi
