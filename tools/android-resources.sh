#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the
# class paths, and makes the R classes and the resource apk that Robolectric reads, with aapt.
set -euo pipefail
framework=$1
target=target
aars=$target/aars
work=$target/aar-expanded
gen=$target/generated-sources/r
apk=$target/resources.ap_
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_args=(-S src/main/res)
packages=()
for scope_dir in "$aars"/*; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$scope_dir"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
      # aapt v1 does not read the short <id name=.../> form, nor android:lStar (API 31)
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$apk"

# the app's own R stays the hand-written one in src/main/java
rm -f "$gen/ir/torvivio/vortex/android/R.java"

# put android:lStar (0x01010647) back into ColorStateListItem, which androidx.core reads
python3 - "$gen" <<'PY'
import re, sys, pathlib
for f in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = f.read_text()
    m = re.search(r'public static final int\[\] ColorStateListItem\s*=\s*\{([^}]*)\};', s)
    if not m:
        continue
    ids = [x.strip() for x in m.group(1).split(',') if x.strip()]
    names = re.findall(r'public static final int ColorStateListItem_(\w+)\s*=\s*(\d+);', s)
    by_index = {int(i): n for n, i in names}
    pairs = sorted([(int(v, 16), by_index[i]) for i, v in enumerate(ids)] + [(0x01010647, 'android_lStar')])
    s = s.replace(m.group(0), 'public static final int[] ColorStateListItem={' + ', '.join('0x%08x' % v for v, _ in pairs) + '};')
    s = re.sub(r'\s*public static final int ColorStateListItem_\w+\s*=\s*\d+;', '', s)
    decl = ''.join('\n    public static final int ColorStateListItem_%s=%d;' % (n, i) for i, (_, n) in enumerate(pairs))
    s = s.replace('public static final int[] ColorStateListItem={', decl.lstrip('\n') + '\n    public static final int[] ColorStateListItem={', 1)
    f.write_text(s)
PY

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$apk
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=ir.torvivio.vortex.android
PROPS
