#!/usr/bin/env bash
# Android build step for plain Maven (run by exec-maven-plugin in generate-sources):
#  1. unzip every AAR listed by dependency:build-classpath into target/aars/<name>/
#  2. put their classes.jar (+ libs/*.jar) contents into target/classes
#     (test-only AARs such as androidx.test:monitor: into target/test-classes)
#  3. aapt (v1): compile app + AAR res into target/resources.ap_ (Robolectric binary
#     resources), R.java for the app package, and for every AAR package an R.java with
#     the symbols of its R.txt (AARs ship no R classes)
#  4. Java copies of R.<type> (e.g. ViewIds.java = R.id) for Java callers: $R_COPIES
# usage: android-resources.sh <basedir> <build-dir>
# env:   R_COPIES="id=ViewIds layout=LayoutIds pkg.name:id=ViewIds" (default id=ViewIds; "" for
#          none); a "pkg:" prefix puts the copy in that package instead of the manifest's
#        R_PACKAGES="a.b c.d"  the project's other R packages: aapt --extra-packages
#        FULL_LIBRARY_R=1  use aapt --extra-packages (a full R copy per package) instead
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/aapt
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract() {  # extract <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

aar_list() {  # the ':'-separated list written by dependency:build-classpath, one per line
  [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | grep -v '^$' || true
}
aar_dir() {  # .../androidx/test/core/1.7.0/core-1.7.0.aar -> target/aars/test.core-1.7.0
  echo "$OUT/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")").$(basename "$1" .aar)"
}
unpack_aar() {  # unpack_aar <aar> <classes-dir>: unzip to target/aars/<name>/, classes to <classes-dir>
  local dir; dir=$(aar_dir "$1")
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir"; extract "$1" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$2"
    done
    # aapt1 does not know two aapt2-era forms that newer AARs use in values XML:
    #   <id name="x"/>                    -> <item type="id" name="x"/>
    #   <attr format="…" name="android:…" -> <attr name="android:…"  (re-declared format)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    fi
    touch "$dir/.done"
  fi
}
mkdir -p "$OUT/classes" "$OUT/test-classes"
mapfile -t MAIN_AARS < <(aar_list "$OUT/aars.txt")
AAR_DIRS=()
for aar in "${MAIN_AARS[@]}"; do
  unpack_aar "$aar" "$OUT/classes"; AAR_DIRS+=("$(aar_dir "$aar")")
done

# test-only AARs (androidx.test:monitor from Robolectric, ...): classes only, into test-classes
aar_list "$OUT/test-aars.txt" | { grep -vxF -f <(printf '%s\n' "${MAIN_AARS[@]}") || true; } | while read -r aar; do
  unpack_aar "$aar" "$OUT/test-classes"
done

# app res first: with aapt1 the first -S wins when two directories define a resource
res_dirs=("$BASE/src/main/res")
declare -A LIB_RTXT=()   # AAR package -> its R.txt files (a library's code uses <package>.R
for dir in "${AAR_DIRS[@]}"; do   #  only for the symbols listed in its R.txt)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=("$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    LIB_RTXT[$pkg]+="$dir/R.txt "
  fi
done

# aapt1 fails on a forward reference "@id/x" that appears before "@+id/x" in the same file
# (aapt2-built AARs such as material do this): pre-declare every @+id in a values file.
IDS_RES=$OUT/generated-res
mkdir -p "$IDS_RES/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_dirs[@]}" | sort -u \
    | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$IDS_RES/values/ids.xml"
res_dirs+=("$IDS_RES")
res_args=(); for d in "${res_dirs[@]}"; do res_args+=(-S "$d"); done

rm -rf "$GEN" "$OUT/aapt-symbols"; mkdir -p "$GEN" "$OUT/aapt-symbols"
extra=$(printf '%s\n' ${R_PACKAGES:-} | paste -sd: -)
if [ "${FULL_LIBRARY_R:-}" = 1 ]; then
  # every library package gets a full copy of the app's R (simple, but ~2 MB of Java each)
  extra=$(printf '%s\n' ${R_PACKAGES:-} "${!LIB_RTXT[@]}" | sort | paste -sd: -)
  LIB_RTXT=()
fi
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" -F "$APK" --output-text-symbols "$OUT/aapt-symbols" ${extra:+--extra-packages "$extra"}
# per library package: an R.java with just the symbols of its R.txt, values from the app's R.txt
for pkg in "${!LIB_RTXT[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  # shellcheck disable=SC2086
  sort -u -k2,2 -k3,3 ${LIB_RTXT[$pkg]} | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    FNR == 1 { print "package " pkg ";\n\npublic final class R {\n    private R() {}" }
    { k = $2 " " $3; if (!(k in val)) next
      if ($2 != cls) { if (cls != "") print "    }"; cls = $2; print "    public static final class " cls " {" }
      print "        public static final " $1 " " $3 " = " val[k] ";" }
    END { if (cls != "") print "    }"; print "}" }' "$OUT/aapt-symbols/R.txt" - > "$GEN/${pkg//.//}/R.java"
done

# Java copies of R.<type> for callers that import e.g. app.main.ViewIds (a Kotlin
# typealias serves Kotlin callers only).
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RDIR=$GEN/${APP_PKG//.//}
for entry in ${R_COPIES-id=ViewIds}; do
  pkg=$APP_PKG; pair=$entry
  case $entry in *:*) pkg=${entry%%:*}; pair=${entry#*:} ;; esac
  type=${pair%%=*}; cls=${pair#*=}
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg;"
    echo "/** Generated by scripts/android-resources.sh: a copy of R.$type. */"
    echo "public final class $cls {"
    echo "    private $cls() {}"
    awk -v t="$type" '$0 ~ "public static final class "t" \\{" {f=1; next}
                     f && /^    \}/ {f=0}
                     f && /public static final int / {print}' "$RDIR/R.java"
    echo "}"; } > "$GEN/${pkg//.//}/$cls.java"
done
