#!/bin/bash
# The start: ./start.sh [DEVICE_ID]  (another device id is another user; commands on standard input)
# Builds the app and its test class path, then runs com.dalvolor.talk.Start with plain java: it
# starts prosody, the backend and the room server stand-ins on fixed ports (or reuses those
# already running; they stay up for later starts), then the app from SplashActivity, with the
# device's app data kept from its last start (~/.talk/devices/ID, or TALK_DATA_DIR/ID).
set -e
cd "$(dirname "$0")"
B=${TALK_BUILD_DIR:-$PWD/target}
mvn -q test-compile dependency:build-classpath -Dtalk.build.dir="$B" -Dmdep.includeScope=test -Dmdep.outputFile="$B/test-cp.txt" >&2
CP="$B/test-classes:$B/classes:$(tr ':' '\n' < "$B/test-cp.txt" | grep -v '\.aar$' | paste -sd:)"
exec java -Xmx2g --add-opens=java.base/java.io=ALL-UNNAMED -cp "$CP" -Drobolectric.usePreinstrumentedJars=false -Dtalk.device.id="${1:-device-1}" ${TALK_DATA_DIR:+-Dtalk.data.dir="$TALK_DATA_DIR"} \
    -Dtalk.backend.port=18080 -Dsignal.port=18081 -Dtalk.aes.key=talk-local-aes-key-0123456789abc \
    com.dalvolor.talk.Start
