#!/usr/bin/env bash
# generate-sources of the app: links src/main/res with the AARs' compiled res (aapt2, against
# Debian's framework-res.apk), pins the ids of the four hand-kept R.java files, writes the R classes
# of the other packages, and copies src/main/java and stubs/ less the held-out files to target/src.
# The fourth argument is the build flavour, R.string.app_mode ("debug" or "release").
set -euo pipefail
root="$1"; t="$2"; holdout="$3"; mode="${4:-debug}"
libs="$root/build/libs/target"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/src" "$t/res" && mkdir -p "$t/src" "$t/res/gen"

# 1. sources less the hold-out list (paths from the project root, one a line, # for comments)
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$holdout" | grep -v '^$' > "$t/res/holdout.txt" || true
for dir in src/main/java stubs; do
  [ -d "$root/$dir" ] && cp -a "$root/$dir/." "$t/src/"
done
while IFS= read -r f; do
  for dir in src/main/java stubs; do
    case "$f" in "$dir"/*) rm -rf "$t/src/${f#"$dir"/}";; esac
  done
done < "$t/res/holdout.txt"

# 2. hand-kept R.java files -> stable ids (a style's field name gets back its dots from res/)
hand=$(grep -rl --include=R.java '^package ' "$root/src/main/java" | sort)
python3 - "$t/res/stable-ids.txt" "$root/src/main/res" $hand <<'PY'
import re, sys, os, glob
out, res, files = sys.argv[1], sys.argv[2], sys.argv[3:]
styles = {}
for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
    for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
        styles[n.replace('.', '_')] = n
ids = {}
for f in files:
    kind = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m: kind = m.group(1); continue
        m = re.search(r'public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind and kind != 'styleable':
            name = styles.get(m.group(1), m.group(1)) if kind == 'style' else m.group(1)
            ids['%s/%s' % (kind, name)] = int(m.group(2), 0)
with open(out, 'w') as o:
    for k, v in sorted(ids.items()):
        o.write('com.brirolin.ai.iot.client.sample:%s = 0x%08x\n' % (k, v))
PY

# 3. compile and link
[ -d "$root/src/main/res" ] && aapt2 compile --dir "$root/src/main/res" -o "$t/res/app.flata"
pk="com.brirolin.base.ui.design.featured:com.brirolin.feature.device.binding:com.brirolin.module.qrcode.mainland"
pk="$pk:com.brirolin.base.ui.widget.featured:com.brirolin.core.trouble.shooting:com.brirolin.core.auto.test"
pk="$pk:$(paste -sd: "$libs/aar-packages.txt")"
overlay=(); [ -f "$t/res/app.flata" ] && overlay=(-R "$t/res/app.flata")
if [ "$mode" != debug ]; then # the flavour's app_mode over the one in src/main/res
  mkdir -p "$t/res/mode/values"
  printf '<resources>\n    <string name="app_mode">%s</string>\n</resources>\n' "$mode" > "$t/res/mode/values/mode.xml"
  aapt2 compile --dir "$t/res/mode" -o "$t/res/mode.flata"
  overlay+=(-R "$t/res/mode.flata")
fi
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt2 link -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" -o "$t/resources.ap_" \
  --auto-add-overlay --non-final-ids --extra-packages "$pk" --java "$t/res/gen" \
  --stable-ids "$t/res/stable-ids.txt" --emit-ids "$t/res/emitted-ids.txt" \
  "$libs"/flata/*.flata "${overlay[@]}" "${assets[@]}"

# 4. the emitted ids must agree with every hand-kept id the table holds
python3 - "$t/res/stable-ids.txt" "$t/res/emitted-ids.txt" <<'PY'
import sys
want = dict(l.strip().split(' = ') for l in open(sys.argv[1]) if ' = ' in l)
got = dict(l.strip().split(' = ') for l in open(sys.argv[2]) if ' = ' in l)
bad = [(k, v, got[k]) for k, v in want.items() if k in got and int(got[k], 16) != int(v, 16)]
for b in bad: print('id mismatch: %s hand-kept %s linked %s' % b)
sys.exit(1 if bad else 0)
PY

# 5. generated R classes, except for the packages that keep their hand-kept R.java
for r in $(cd "$t/res/gen" && find . -name R.java); do
  [ -f "$root/src/main/java/$r" ] && continue
  mkdir -p "$t/src/$(dirname "$r")" && cp "$t/res/gen/$r" "$t/src/$r"
done
cp "$root/src/main/AndroidManifest.xml" "$t/AndroidManifest.xml"
