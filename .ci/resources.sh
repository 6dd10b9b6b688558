#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and runs aapt: R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk} T=${2:-$PWD/target}
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
	d=$T/aar/$(basename "$a" .aar)
	unzip -qo "$a" -d "$d"
	out=$T/classes; case "$d" in *androidx.test*) out=$T/test-classes;; esac
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.bi.kalam
P
