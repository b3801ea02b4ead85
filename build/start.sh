#!/bin/bash
# Starts the app: the XMPP and backend stand-ins, then the manifest's launcher activity under Robolectric,
# which follows the screens the app opens and prints the one it reaches with its visible texts.
set -e
cd "$(dirname "$0")/.."
bash build/setup.sh
bash stubs/xmpp/start-prosody.sh
mvn -B -q test-compile
java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes stub.server.BackendServer > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
for i in $(seq 1 50); do
	(exec 3<>/dev/tcp/127.0.0.1/9009) 2>/dev/null && break
	sleep 0.2
done
mvn -B -q surefire:test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\[backend\]'
