#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar (their classes go
# straight into target/classes), has Debian's aapt make the R classes and target/resources.ap_, and
# makes the stand-in backend's certificate and the test JVM's trust store.
set -e
cd target
rm -rf aars r && mkdir -p aars r classes
res=() pkgs=() seen=" "
for aar in aar/*.aar; do
  d=aars/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi
  done
  [ -n "$(ls "$d/res" 2>/dev/null)" ] || continue
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  hash=$(cd "$d/res" && find . -type f | sort | xargs md5sum | md5sum | cut -c1-32)
  case "$seen" in *" $hash "*) continue ;; esac
  seen="$seen$hash " && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J r -F resources.ap_
javac -nowarn -d classes $(find r ../stubs/main -name '*.java')
if [ ! -f trust.jks ]; then
  keytool -genkeypair -keystore backend.jks -storepass changeit -alias backend -keyalg RSA -validity 3650 \
    -dname CN=www.studyportal.example -ext SAN=dns:www.studyportal.example
  keytool -exportcert -keystore backend.jks -storepass changeit -alias backend -file backend.cer
  keytool -importcert -noprompt -keystore trust.jks -storepass changeit -alias backend -file backend.cer
fi
