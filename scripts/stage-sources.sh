#!/usr/bin/env bash
# Staging: mirrors, as symbolic links, the parts of src/main/java that staged.txt lists into
# target/staged-src, the default build's source root (the `all` profile compiles src/main/java).
# staged.txt: one folder or file a line, relative to src/main/java; "!path" leaves one out;
# "#" starts a comment.
# usage: stage-sources.sh <basedir> <build-dir>
set -euo pipefail
BASE=$1
SRC=$(cd "$BASE/src/main/java" && pwd)
DEST=$2/staged-src
rm -rf "$DEST"; mkdir -p "$DEST"
while read -r line; do
  line=${line%%#*}; line=${line//[[:space:]]/}
  [ -n "$line" ] || continue
  case $line in
    !*) rm -rf "${DEST:?}/${line#!}" ;;
    *) [ -e "$SRC/$line" ] || { echo "staged.txt: $line: not in src/main/java" >&2; exit 1; }
       mkdir -p "$DEST/$(dirname "$line")"
       cp -rs "$SRC/$line" "$DEST/$(dirname "$line")/" ;;
  esac
done < "$BASE/staged.txt"
