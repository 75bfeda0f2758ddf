#!/usr/bin/env bash
# Makes R and the resource APK with Debian's aapt, puts the classes of every AAR on the class path
# and tells Robolectric where the manifest and the resource APK lie. Maven runs it from the root.
set -euo pipefail
target="$PWD/target"
aars="$target/aars"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/assets"

res=(-S src/main/res)
extra=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    # support-compat is there for its classes only: its resources clash with androidx.core's
    case "$(basename "$dir")" in support-compat-*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt 1 can't read <id name="x"/>
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview keeps the R of src/main/java
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.recyclerview ]; then
        extra+=("$package")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=net.dalrerel.tplabelscanner
PROPERTIES
