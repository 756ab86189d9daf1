#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): build-prep.sh <basedir> <target> <app.package>
# 1. links the sources into target/staged-src: src/main/java less the files that README.md lists under
#    "Files left out of the build", plus the app-side stand-ins stubs/*/src/main/java; the stand-in servers
#    (stubs/server, stubs/jalvalix-server) go to target/staged-test-src;
# 2. unpacks every AAR: classes onto the class path (target/classes), res/ into aapt;
# 3. makes R and the resource apk with Debian's aapt, and Robolectric's test_config.properties;
# 4. makes the TLS material and the hosts file that point the app's host names at this machine.
set -euo pipefail
shopt -s globstar nullglob
BASE="$1"; OUT="$2"; APP_PKG="$3"
FW=/usr/share/android-framework-res/framework-res.apk
AARS="$OUT/aars"; EXP="$OUT/aar-exploded"; GEN="$OUT/generated-sources/r"
STAGED="$OUT/staged-src"; STAGED_TEST="$OUT/staged-test-src"

# 1. sources
rm -rf "$STAGED" "$STAGED_TEST"
mkdir -p "$STAGED" "$STAGED_TEST"
out_list=$(awk '/^## Files left out of the build/{on=1; next} /^## /{on=0} on' "$BASE/README.md" \
  | grep -o '`src/[^`]*`' | tr -d '`' || true)
declare -A OUTSET
cd "$BASE"
for pattern in $out_list; do
  for f in $pattern; do OUTSET["$f"]=1; done
done
link_tree() {  # link_tree <root> <dest> [respect-out-list]
  local root="$1" dest="$2" check="${3:-}"
  (cd "$BASE/$root" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r rel; do
    if [ -n "$check" ] && [ -n "${OUTSET["$root/$rel"]+x}" ]; then continue; fi
    mkdir -p "$dest/$(dirname "$rel")"
    ln -s "$BASE/$root/$rel" "$dest/$rel"
  done
}
link_tree src/main/java "$STAGED" check
for stub in "$BASE"/stubs/*/; do
  name=$(basename "$stub")
  [ -d "$stub/src/main/java" ] || continue
  case "$name" in
    server|jalvalix-server) link_tree "stubs/$name/src/main/java" "$STAGED_TEST" ;;
    *) link_tree "stubs/$name/src/main/java" "$STAGED" ;;
  esac
done
echo "build-prep: $(find "$STAGED" -type l | wc -l) main sources, ${#OUTSET[@]} first-commit files out of the build"

# 2. AARs
rm -rf "$EXP" "$GEN"
mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/tls"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  d="$EXP/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # module files of libraries built with a newer Kotlin than this build's compiler stop kotlinc; the classes are enough
  # (-n: a class that a stand-in of stubs/ compiled over is not put back by a later build)
  [ -f "$d/classes.jar" ] && unzip -q -n "$d/classes.jar" -d "$OUT/classes" -x 'META-INF/*.kotlin_module' > /dev/null 2>&1 || true
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -n "$j" -d "$OUT/classes"; fi
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
done
# library res written for aapt2: make Debian's aapt (framework API 29) read it
LIBRES=(); for ((i=3; i<${#RES_ARGS[@]}; i+=2)); do LIBRES+=("${RES_ARGS[$i]}"); done
java "$BASE/tools/ResPrep.java" 29 "${LIBRES[@]}"

# 3. assets: src/main/assets plus the reporting component's certificate files (made here, never committed);
#    R, resource apk, Robolectric's config
if [ ! -f "$OUT/jalvalix-certs/jalvalix_client.key" ]; then
  bash "$BASE/stubs/jalvalix-server/make-certs.sh" "$OUT/jalvalix-certs" > /dev/null
fi
rm -rf "$OUT/assets" && cp -r "$BASE/src/main/assets" "$OUT/assets"
cp "$OUT"/jalvalix-certs/jalvalix_{ca,client}.cert "$OUT/jalvalix-certs/jalvalix_client.key" "$OUT/assets/"
# Java 17 lacks the class behind javax.security.cert.X509Certificate.getInstance that the component calls
javac -nowarn -d "$OUT/jalvalix-boot" "$BASE"/stubs/jalvalix-server/src/boot/java/com/sun/security/cert/internal/x509/*.java
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$OUT/assets" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/app-res.apk"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/app-res.apk
android_custom_package=$APP_PKG
PROPS

# 4. the stand-in servers' certificate (a SAN for each host name the app names) and the JVM hosts file
HOSTS="dev02.service.example api-qa.service.example api.service.example int01.service.example service.example
service-host.example api-dev.payments.example payments.example bank.example backend.example"
if [ ! -f "$OUT/tls/truststore.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
    -ext "SAN=${SAN%,}" -keystore "$OUT/tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$OUT/tls/server.p12" -storepass changeit -file "$OUT/tls/server.crt"
  keytool -importcert -noprompt -alias server -file "$OUT/tls/server.crt" \
    -keystore "$OUT/tls/truststore.p12" -storetype PKCS12 -storepass changeit
fi
# PRIVIRO_NET (default 127.0.0) lets checkouts on one machine run their tests at once on loopback addresses of their own
NET=${PRIVIRO_NET:-127.0.0}
for h in $HOSTS; do echo "$NET.1 $h"; done > "$OUT/tls/hosts"
# the test JVMs run side by side, each with its own bank stand-in: fork N's bank names point at $NET.1N
for n in 1 2 3; do sed "/ backend\.example$/! s/^$NET\.1 /$NET.1$n /" "$OUT/tls/hosts" > "$OUT/tls/hosts-$n"; done
echo "build-prep: $(ls "$AARS" | wc -l) AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
