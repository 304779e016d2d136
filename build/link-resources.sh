#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after the AARs are copied to target/aars.
# Unpacks each AAR, puts its classes into target/classes, links the app's resources with the AARs'
# through Debian's aapt into target/resources.ap_, writes the libraries' R classes for javac, and
# tells Robolectric where the linked app is.
set -euo pipefail
shopt -s nullglob

target=target
framework=/usr/share/android-framework-res/framework-res.apk
generated=$target/generated-sources/r
rm -rf "$target/aar" "$generated"
mkdir -p "$target/aar" "$target/classes" "$generated" "$target/test-classes/com/android/tools"

resource_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt (v1) reads these forms only as rewritten here.
        values=("$dir"/res/values*/*.xml)
        layouts=("$dir"/res/layout*/*.xml)
        [ ${#values[@]} -eq 0 ] || sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "${values[@]}"
        [ ${#layouts[@]} -eq 0 ] || sed -i 's/"@id\//"@+id\//g' "${layouts[@]}"
        resource_dirs+=(-S "$dir/res")
    fi
    # A library whose code reads resources ships a non-empty R.txt and needs an R class.
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${resource_dirs[@]}" \
    -I "$framework" -F "$target/resources.ap_" -J "$generated" --extra-packages "$extra_packages"
# The app's own R.java is kept in src/main/java with the same ids (res/values/public.xml).
rm -f "$generated/com/evribex/mobile/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evribex.mobile
EOF
