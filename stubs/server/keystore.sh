#!/usr/bin/env bash
# keystore.sh <build dir> <java.home> -- run by exec-maven-plugin in generate-resources.
# Writes the stub server's own certificate (127.0.0.1, localhost) once:
#   <build dir>/stubserver/server.p12      key and certificate, for stubserver.StubServer
#   <build dir>/stubserver/truststore.p12  the certificate alone, for javax.net.ssl.trustStore
set -euo pipefail
out=$1/stubserver; keytool=$2/bin/keytool; pw=stubserver
[ -x "$keytool" ] || keytool=keytool
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"; rm -f "$out/server.p12" "$out/server.crt"
kt() { "$keytool" "$@" >"$out/keytool.log" 2>&1 || { cat "$out/keytool.log"; exit 1; }; }
kt -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=127.0.0.1, O=stub server" -ext "SAN=ip:127.0.0.1,dns:localhost" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pw" -keypass "$pw" -noprompt
kt -exportcert -alias stubserver -keystore "$out/server.p12" -storetype PKCS12 \
  -storepass "$pw" -rfc -file "$out/server.crt"
kt -importcert -alias stubserver -file "$out/server.crt" -keystore "$out/truststore.p12.tmp" \
  -storetype PKCS12 -storepass "$pw" -noprompt
mv "$out/truststore.p12.tmp" "$out/truststore.p12"
