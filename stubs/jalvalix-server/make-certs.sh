#!/bin/bash
# Stands in for the reporting server's certificates: makes a CA, the server's key pair and the app's client key pair.
# Usage: make-certs.sh <outdir>
#   jalvalix_ca.cert, jalvalix_client.cert (PEM), jalvalix_client.key (DER PKCS#8): the assets named in jalvalix_config.xml
#   server.p12 (password changeit): the stand-in server's key and chain, for backend.example
set -euo pipefail
out=${1:?usage: make-certs.sh <outdir>}
mkdir -p "$out"
cd "$out"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Jalvalix stand-in CA" \
  -keyout "$tmp/ca.key" -out jalvalix_ca.cert 2>/dev/null

# issue <name> <CN> <extensions>: a key and a certificate signed by the CA
issue() {
  openssl req -newkey rsa:2048 -nodes -subj "/CN=$2" -keyout "$tmp/$1.key" -out "$tmp/$1.csr" 2>/dev/null
  printf '%s\n' "$3" > "$tmp/$1.ext"
  openssl x509 -req -in "$tmp/$1.csr" -CA jalvalix_ca.cert -CAkey "$tmp/ca.key" -CAcreateserial \
    -CAserial "$tmp/ca.srl" -days 3650 -extfile "$tmp/$1.ext" -out "$tmp/$1.crt" 2>/dev/null
}

issue server backend.example $'subjectAltName=DNS:backend.example\nextendedKeyUsage=serverAuth'
openssl pkcs12 -export -name server -inkey "$tmp/server.key" -in "$tmp/server.crt" -certfile jalvalix_ca.cert \
  -passout pass:changeit -out server.p12

issue client "Jalvalix client" 'extendedKeyUsage=clientAuth'
cp "$tmp/client.crt" jalvalix_client.cert
openssl pkcs8 -topk8 -nocrypt -in "$tmp/client.key" -outform DER -out jalvalix_client.key
