#!/usr/bin/env bash
# Part of the backend stand-in: makes the self-signed certificate (keytool) for the host names in
# stubs/hosts and copies its key store (server.p12) and a trust store holding only the certificate
# (trust.p12) into the directory given ($1, under the build directory). The pair is made once per
# machine, under ${TMPDIR:-/tmp}/backend-stand-in, and made again when stubs/hosts changes, so that
# builds running at the same time trust the one server they share on port 443.
set -eu
out=$1
hosts=$(cd "$(dirname "$0")/.." && pwd)/hosts
shared=${TMPDIR:-/tmp}/backend-stand-in
mkdir -p "$shared" "$out"
exec 9>"$shared/lock"
flock 9
if [ ! -f "$shared/trust.p12" ] || ! cmp -s "$hosts" "$shared/hosts"; then
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
  rm -f "$shared/server.p12" "$shared/trust.p12" "$shared/server.crt"
  keytool -genkeypair -keystore "$shared/server.p12" -storetype PKCS12 -storepass backend -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "san=$san" 2>/dev/null
  keytool -exportcert -keystore "$shared/server.p12" -storepass backend -alias backend -file "$shared/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$shared/trust.p12" -storetype PKCS12 -storepass backend -alias backend \
    -file "$shared/server.crt" 2>/dev/null
  cp "$hosts" "$shared/hosts"
fi
cp "$shared/server.p12" "$shared/trust.p12" "$shared/server.crt" "$out/"
