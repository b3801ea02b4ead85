#!/bin/bash
# XMPP server of the push messages (stand-in for the backend's XMPP server): Debian's prosody, installed if
# missing, configured for the app's Smack 3.2.1 login (legacy non-SASL auth, no TLS, plain password) with the
# domain "localhost" on 127.0.0.1:5222, and started as the prosody user. Needs root. Idempotent: a prosody
# already running with this config is left alone. The default config path is used, so `prosodyctl register`
# (the backend stand-in's account creation) finds the same config and data dir.
set -e
if ! command -v prosodyctl >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y prosody
fi
cfg=/etc/prosody/prosody.cfg.lua
new=$(mktemp)
cat >"$new" <<'CFG'
-- Written by stubs/xmpp/start-prosody.sh: the push messages' XMPP server.
prosodyctl_service_warnings = false
pidfile = "/run/prosody/prosody.pid"
log = { info = "/var/log/prosody/push.log"; error = "/var/log/prosody/push.err" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "legacyauth"; "posix"; }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "localhost"
CFG
changed=1
cmp -s "$new" "$cfg" && changed=0
install -m 640 -o root -g prosody "$new" "$cfg"
rm -f "$new"
install -d -o prosody -g prosody /run/prosody /var/log/prosody
# the backend's own account, which the push sender (stub.xmpp.PushSender) logs in with
prosodyctl register pusher localhost PUSHER_PASSWORD_PLACEHOLDER
if prosodyctl status >/dev/null 2>&1; then
	[ $changed = 0 ] && exit 0
	prosodyctl stop # started by the package with its own config
fi
prosodyctl start # as root it runs prosody as the prosody user
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
	sleep 0.2
done
echo "prosody does not listen on 127.0.0.1:5222" >&2
exit 1
