#!/bin/bash
# Builds the app and runs every test on a clean checkout.
set -e
cd "$(dirname "$0")/.."
bash build/setup.sh
bash stubs/xmpp/start-prosody.sh
mvn -B test
