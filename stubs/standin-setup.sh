#!/bin/bash
# Server stand-in setup (run from the project root): makes, in target/standin/ (or $1), the stand-in's key pair
# with every server host name of the app (keytool), a trust store holding its certificate, and a JVM hosts file
# that points those host names at 127.0.0.1. A JVM is pointed at the stand-in by settings only:
#   -Djdk.net.hosts.file=target/standin/hosts -Djavax.net.ssl.trustStore=target/standin/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=standin -Dstandin.keystore=target/standin/standin.p12
set -e
D=${1:-target/standin}
HOSTS="events.eventhub.example hub.eventhub.example click.eventhub.example analytics.pelnenix.com accounts.example"
mkdir -p "$D"
rm -f "$D/standin.p12" "$D/truststore.p12" "$D/standin.cer"
SAN=$(printf 'dns:%s,' $HOSTS)ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=server stand-in" \
  -ext "SAN=$SAN" -keystore "$D/standin.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$D/standin.p12" -storepass standin -file "$D/standin.cer"
keytool -importcert -noprompt -alias standin -file "$D/standin.cer" -keystore "$D/truststore.p12" \
  -storetype PKCS12 -storepass standin
{
  echo "127.0.0.1 localhost $(hostname)"
  for h in $HOSTS; do echo "127.0.0.1 $h"; done
} > "$D/hosts"
