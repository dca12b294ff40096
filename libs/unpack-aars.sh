#!/usr/bin/env bash
# Unpacks each AAR copied into target/aar-files: its classes (classes.jar, libs/*.jar) into
# target/classes, its res/, R.txt and AndroidManifest.xml into target/aar/<artifact>/ for aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "aar/$name" 2>/dev/null || true
  for j in "aar/$name"/classes.jar "aar/$name"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d classes; fi
  done
done
rm -f classes/META-INF/MANIFEST.MF classes/META-INF/*.SF classes/META-INF/*.RSA
