#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with the environment set in pom.xml.
#  1. unpacks each AAR listed in $TARGET/aars.txt and $TARGET/aars-test.txt (written by dependency:build-classpath,
#     in Maven's resolution order) into $TARGET/aars/<repository path>/;
#  2. extracts its classes.jar and libs/*.jar into $CLASSES (test AARs: $TEST_CLASSES), so javac and surefire see them;
#  3. runs aapt (aapt1, Debian) over the app's res/ and every AAR's res/ against framework-res.apk:
#     R.java for the app package and every library package into $GEN, binary resources into $TARGET/resources.ap_.
set -euo pipefail
: "${JAVA:=java}" "${JETIFY:=}"
: "${LOCAL_REPO:?}" "${TARGET:?}" "${CLASSES:?}" "${TEST_CLASSES:?}" "${MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}" "${GEN:?}"
command -v aapt >/dev/null || { echo "aars.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aars.sh: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }

unzip_to() { # archive dest [patterns...]
  local a=$1 d=$2; shift 2
  mkdir -p "$d"
  if command -v "${UNZIP:-unzip}" >/dev/null; then "${UNZIP:-unzip}" -qqo "$a" -d "$d"
  else (cd "$d" && "$(dirname "$JAVA")/jar" xf "$a"); fi   # no unzip: the JDK's jar tool
}

sanitize() { # rewrite aapt2-only syntax of newer AARs into what aapt1 accepts (same meaning)
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  # aapt1 resolves no forward reference to an id declared later in the same file: declare it where it is used
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() { # list-file classes-dir -> prints the unpacked dirs
  local list=$1 classes=$2 aar rel dir j
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    rel=${aar#"$LOCAL_REPO"/}; dir="$TARGET/aars/$(dirname "$rel")"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      for p in $JETIFY; do
        if [[ $rel == "$p"* ]]; then   # old support-library AAR: rewrite it to androidx first
          mkdir -p "$TARGET/jetified"
          "$JAVA" -cp "$(cat "$TARGET/jetifier.cp")" "$(dirname "$0")/Jetify.java" "$aar" "$TARGET/jetified/$(basename "$aar")" >&2
          aar="$TARGET/jetified/$(basename "$aar")"
        fi
      done
      unzip_to "$aar" "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip_to "$j" "$classes"
      done
      rm -f "$classes/module-info.class"   # else surefire would treat target/classes as a named module
      sanitize "$dir"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

mkdir -p "$CLASSES" "$TEST_CLASSES"
unpack "$TARGET/aars.txt" "$CLASSES" > "$TARGET/aar-dirs.txt"   # (not in <(...): a failure must stop the build)
unpack "$TARGET/aars-test.txt" "$TEST_CLASSES" > /dev/null
mapfile -t dirs < "$TARGET/aar-dirs.txt"

app_pkg=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
res_args=(-S "$APP_RES")     # first -S wins: the app's own resources override the libraries'
pkgs=()
for d in "${dirs[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res_args+=(-S "$d/res")
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
echo "aars.sh: aapt over ${#res_args[@]} args; extra packages: $extra"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$TARGET/resources.ap_"
