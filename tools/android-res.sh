#!/bin/sh
# Unpack AARs, make their resources digestible for Debian's aapt v1, and run aapt once
# to produce R.java (app + every library package, one consistent id space) and target/resources.ap_.
# usage: android-res.sh <target-dir> <app-res-dir> <manifest> <framework-apk>
set -eu
T=$1; APPRES=$2; MANIFEST=$3; FW=$4
rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
done
rm -rf "$T"/aars/*/res/values-v31 "$T"/aars/*/res/color-v31
# aapt2-only syntax -> aapt v1: <macro>, <id/>, forward @id refs, format= on android: attrs, % in <dimen>
perl -e '
use strict; use File::Find; my $root = shift; my %m;
find(sub { return unless /\.xml$/ && $File::Find::dir =~ m{/res/values}; local $/; open my $f, "<", $_ or return; my $s = <$f>;
  while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }, $root);
find(sub { return unless /\.xml$/ && $File::Find::dir =~ m{/res/}; local $/; open my $f, "<", $_ or return; my $s = <$f>; close $f; my $o = $s;
  $s =~ s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
  $s =~ s/"\@id\//"\@+id\//g unless $File::Find::dir =~ m{/res/values};
  $s =~ s/^[ \t]*<macro name="[^"]*">[^<]*<\/macro>[ \t]*\n//mg;
  $s =~ s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
  $s =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  $s =~ s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*")/$1$2/g;
  $s =~ s/(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
  if ($s ne $o) { open my $w, ">", $_ or die; print $w $s; close $w } }, $root);
' "$T/aars"
APPPKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES=""; for r in "$T"/aars/*/res; do RES="$RES -S $r"; done
PKGS=$( (echo com.selrofen.pro; echo com.lanbetro; for m in "$T"/aars/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done \
       ) | grep -vx "$APPPKG" | sort -u | paste -sd: -)
# the app's assets (src/main/assets), when there are any, go into the resource APK
ASSETS=""; [ -d "$(dirname "$APPRES")/assets" ] && ASSETS="-A $(dirname "$APPRES")/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$APPRES" $RES -I "$FW" $ASSETS \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 \
  || { cat "$T/aapt.log" >&2; exit 1; }
