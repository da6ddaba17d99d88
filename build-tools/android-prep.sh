#!/usr/bin/env bash
# Android resource/AAR preparation for a Maven (no Gradle, no SDK) build.
# Called by the pom (exec-maven-plugin, phase generate-sources). Inputs:
#   $1 project basedir   $2 build dir (target)   $3 app package
#   $4 extra R packages (colon separated; the app's other R packages)
#   target/aar-files.txt : ordered AAR paths (all scopes) written by maven-dependency-plugin:build-classpath
# Outputs:
#   target/classes <- classes.jar (+libs/*.jar) of every AAR (test-scoped ones too, e.g.
#                     androidx.test:monitor) plus the compiled R classes. NOT target/test-classes:
#                     kotlinc cannot resolve nested classes from its own output dir.
#   target/generated-sources/r/**/R.java, target/aapt/resources.ap_
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3; EXTRA_PKGS=${4:-}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
EXP=$TARGET/aar; GEN_R=$TARGET/generated-sources/r; OUT=$TARGET/aapt; IDS=$TARGET/aapt-ids/res

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# unzip is much faster than one JVM per 'jar xf'; fall back to jar when unzip is absent
if command -v unzip >/dev/null; then unzip_to() { unzip -q -o "$1" -d "$2"; }
else unzip_to() { (cd "$2" && jar xf "$1"); }; fi

# Start compiled outputs from scratch: R ids are inlined as constants into every class that uses
# them, and maven-compiler-plugin does not notice when R changes, so stale .class files would
# keep old ids. (Kotlin recompiles everything anyway.)
rm -rf "$TARGET/classes" "$TARGET/kotlin-classes" "$TARGET/test-classes"
rm -rf "$EXP" "$GEN_R" "$OUT" "$TARGET/aapt-ids"
mkdir -p "$EXP" "$GEN_R" "$OUT" "$IDS/values" "$TARGET/classes"

{ tr ':' '\n' < "$TARGET/aar-files.txt"; echo; } | sed '/^$/d' > "$OUT/aars.lst"   # (file has no trailing newline)

S_ARGS=(); PKGS="$EXTRA_PKGS"; i=0
while read -r aar; do
  i=$((i+1))
  # directory name keeps Maven's order (dependents first) -> used for -S priority
  d=$EXP/$(printf '%03d' $i)-$(basename "$aar" .aar)
  mkdir -p "$d"; unzip_to "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$TARGET/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  if [ -d "$d/res" ]; then
    # aapt v1 compatibility: <id name=../> -> <item type="id" ../>; drop format= on redeclared android: attrs
    { grep -rlE '<id name=|<attr (format="[^"]*" )?name="android:' "$d/res" --include='*.xml' || true; } | while read -r f; do
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g;
                 s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$f"
    done
    S_ARGS+=(-S "$d/res")
  fi
done < "$OUT/aars.lst"
rm -f "$TARGET/classes/META-INF/MANIFEST.MF"

# aapt v1 rejects forward references (@id/x used before @+id/x); declare every id up front.
{ echo '<resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$APP_RES" "$EXP"/*/res 2>/dev/null || true; } | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/values/ids.xml"

# aapt refuses folder names outside ASCII (the frames' 素材): it packs a copy without them, jar adds them below.
A_ARGS=(); if [ -d "$APP_ASSETS" ]; then
  cp -r "$APP_ASSETS" "$OUT/assets"; find "$OUT/assets" -depth -type d -name '*[! -~]*' -exec rm -rf {} +
  A_ARGS=(-A "$OUT/assets"); fi
PKGS=$(echo "$PKGS" | tr ':' '\n' | sed '/^$/d' | grep -vxF "$APP_PKG" | sort -u | paste -sd:)
echo "android-prep: $i AARs, $(( ${#S_ARGS[@]} / 2 )) res dirs, R packages: $(echo "$PKGS" | tr ':' '\n' | wc -l)+1"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$APP_RES" -S "$IDS" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$PKGS" --custom-package "$APP_PKG" \
  -J "$GEN_R" -F "$OUT/resources.ap_"
# aapt stores no folder entries; without them the host's AssetManager.list(folder) gives the files' paths, not the
# subfolders. jar adds every folder entry, and the files aapt could not take.
if [ -d "$APP_ASSETS" ]; then (cd "$APP_ASSETS/.." && jar uf "$OUT/resources.ap_" assets); fi

# Compile the (huge, generated) R classes once with javac, straight into target/classes,
# so kotlinc/kapt see them as binaries instead of parsing ~40 x 2 MB of Java source.
find "$GEN_R" -name R.java > "$OUT/r-sources.lst"
javac -nowarn -encoding UTF-8 --release 8 -d "$TARGET/classes" @"$OUT/r-sources.lst" 2> "$OUT/javac-r.log" \
  || { cat "$OUT/javac-r.log" >&2; exit 1; }
echo "android-prep: done"
