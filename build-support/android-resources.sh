#!/usr/bin/env bash
# Android resource step for a plain-Maven build. Run by exec-maven-plugin in generate-sources.
#
#  1. explodes every AAR on the main (compile+runtime) classpath into target/android/aars/<name>/
#     and copies its classes.jar + libs/*.jar content into target/classes
#     (AAR classes on the test-only classpath go to target/test-classes);
#  2. runs Debian's aapt (v1) once over  src/main/res + every AAR's res/  producing
#       - R.java for the app package and, via --extra-packages, for every library package
#         (androidx.appcompat.R, androidx.core.R, ...) -> $GEN_DIR
#       - the binary resources apk Robolectric loads (android_resource_apk) -> $RES_APK
#
# Everything is skipped when none of its inputs changed since the last run (stamp file),
# so warm builds do not regenerate R.java and javac can stay incremental.
#
# Inputs (environment, set in pom.xml):
#   AAPT FRAMEWORK_RES MANIFEST RES_DIR ASSETS_DIR GEN_DIR RES_APK WORK_DIR
#   AAR_MAIN_LIST AAR_TEST_LIST (files written by dependency:build-classpath, ':'-separated paths)
#   CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
trap 'echo "android-resources.sh: failed at line $LINENO: $BASH_COMMAND" >&2' ERR

for v in AAPT FRAMEWORK_RES MANIFEST RES_DIR GEN_DIR RES_APK WORK_DIR AAR_MAIN_LIST AAR_TEST_LIST CLASSES_DIR TEST_CLASSES_DIR; do
  if [ -z "${!v:-}" ]; then echo "android-resources.sh: $v is not set" >&2; exit 2; fi
done
command -v "$AAPT" >/dev/null || { echo "android-resources.sh: '$AAPT' not found (apt-get install aapt)" >&2; exit 2; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-resources.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 2; }
command -v unzip >/dev/null || { echo "android-resources.sh: unzip not found (apt-get install unzip)" >&2; exit 2; }

# build-classpath writes one ':'-joined line without a trailing newline
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
if [ -n "${ASSETS_DIR:-}" ] && [ ! -d "$ASSETS_DIR" ]; then ASSETS_DIR=; fi

# ---- up-to-date check ---------------------------------------------------------------
stamp="$WORK_DIR/inputs.sha1"
inputs_hash=$(
  {
    cat "$0" "$AAR_MAIN_LIST" "$AAR_TEST_LIST" "$MANIFEST"
    echo "$AAPT $FRAMEWORK_RES $GEN_DIR $RES_APK $CLASSES_DIR $TEST_CLASSES_DIR"
    find "$RES_DIR" ${ASSETS_DIR:+"$ASSETS_DIR"} -type f -printf '%p %s %T@\n' | sort
  } | sha1sum | cut -d' ' -f1
)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs_hash" ] && [ -f "$RES_APK" ] && [ -d "$GEN_DIR" ] \
   && [ -f "$CLASSES_DIR/.aar-classes" ] && [ -f "$TEST_CLASSES_DIR/.aar-classes" ]; then
  echo "android-resources: up to date"
  exit 0
fi

rm -rf "$WORK_DIR/aars" "$GEN_DIR" "$RES_APK"
mkdir -p "$WORK_DIR/aars" "$GEN_DIR" "$(dirname "$RES_APK")" "$CLASSES_DIR" "$TEST_CLASSES_DIR"

# ---- 1. explode AARs ---------------------------------------------------------------------
explode() { # $1 = aar, $2 = classes output dir; prints exploded dir
  local aar=$1 out=$2 name d
  name=$(basename "$aar" .aar)
  d="$WORK_DIR/aars/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # AAR classes (+ bundled jars) straight into the output dir: plain javac/surefire then see them.
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -q -o "$j" -d "$out"
    fi
  done
  echo "$d"
}

S_ARGS=(-S "$RES_DIR")       # aapt: leftmost -S wins, so the app's res comes first
PKGS=()
while read -r aar; do
  d=$(explode "$aar" "$CLASSES_DIR")
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand that newer AARs (aapt2) use.
    { grep -rlZ --include='*.xml' '<id ' "$d/res" || true; } | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    S_ARGS+=(-S "$d/res")
  fi
  # A library needs its own R class only if it references resources (non-empty R.txt).
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  fi
done < <(split "$AAR_MAIN_LIST")
rm -f "$CLASSES_DIR/META-INF/MANIFEST.MF"
touch "$CLASSES_DIR/.aar-classes"

while read -r aar; do
  explode "$aar" "$TEST_CLASSES_DIR" >/dev/null
done < <(split "$AAR_TEST_LIST")
rm -f "$TEST_CLASSES_DIR/META-INF/MANIFEST.MF"
touch "$TEST_CLASSES_DIR/.aar-classes"

# ---- 2. aapt ---------------------------------------------------------------------------
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
A_ARGS=()
if [ -n "$ASSETS_DIR" ]; then A_ARGS=(-A "$ASSETS_DIR"); fi

cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK_RES"
     "${S_ARGS[@]}" "${A_ARGS[@]}"
     -J "$GEN_DIR"
     --extra-packages "$EXTRA"
     -F "$RES_APK")
printf '%q ' "${cmd[@]}" > "$WORK_DIR/aapt-command.txt"; echo >> "$WORK_DIR/aapt-command.txt"
echo "android-resources: aapt package: $(( ${#S_ARGS[@]} / 2 )) res dirs, R classes for the app + ${#PKGS[@]} library packages"
"${cmd[@]}"

echo "$inputs_hash" > "$stamp"
