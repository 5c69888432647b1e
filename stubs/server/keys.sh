#!/usr/bin/env bash
# Part of the replacement backend (stubs/server): stands in for the public DNS and certificates of the
# app's hosts. Run by the build (pom.xml, exec execution "stub-server-keys") into target/stub-server/:
#   hosts       JDK hosts file (-Djdk.net.hosts.file): every host the app calls -> this worktree's loopback address
#   server.p12  the server's self-signed certificate and key (password "changeit")
#   trust.jks   trust store holding only that certificate (-Djavax.net.ssl.trustStore)
# The loopback address (127.x.y.1) is derived from the project path, so test JVMs of several checkouts
# on one machine each bind their own 443. Upload server names the server hands out: SERVERS below.
set -euo pipefail
OUT="$1"
SERVERS="web1 up1"
[ -f "$OUT/trust.jks" ] && [ -f "$OUT/hosts" ] && exit 0
mkdir -p "$OUT"; rm -f "$OUT/server.p12" "$OUT/trust.jks"
n=$(pwd | cksum | cut -d' ' -f1)
ip="127.$((n % 250 + 1)).$((n / 250 % 250 + 1)).1"
names="videohost.example video.example video-platform.example maps.googleapis.com"
for s in $SERVERS; do names="$names $s.videohost.example $s.media.example"; done
printf '127.0.0.1 localhost\n%s %s\n' "$ip" "$names" > "$OUT/hosts"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=videohost.example \
  -ext "SAN=dns:videohost.example,dns:*.videohost.example,dns:*.media.example,dns:video.example,dns:video-platform.example,dns:maps.googleapis.com" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$OUT/stub.cer" -keystore "$OUT/trust.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
echo "stub server: $ip:443, $OUT"
