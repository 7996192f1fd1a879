#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aars, makes R with Debian's aapt,
# builds the native stand-ins and writes Robolectric's test_config.properties.
set -euo pipefail
JAVA_HOME_ARG="${1:-}"
cd "$(dirname "$0")/.."
T="${2:-target}"
A=$T/aars
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
RES_ARGS=()
PKGS=com.taltalia.qvlib
for aar in $A/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
        # this aapt rejects <id name="x"/> in values
        if [ -d "$d/res/values" ]; then
            sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
        fi
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="$PKGS:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${RES_ARGS[@]}" \
    -A src/main/assets \
    --extra-packages "$PKGS" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
# native stand-ins (stubs/native), with the JDK's JNI headers
JH="${JAVA_HOME_ARG:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}}"
[ -d "$JH/include" ] || JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    n=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$n.so" "$c"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.tantos.easyvdp
android_merged_assets=$(pwd)/src/main/assets
PROPS
