#!/bin/bash
# Installs what the build and the tests need from Debian: aapt and the framework resources it links against.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update
	apt-get install -y aapt android-framework-res
fi
