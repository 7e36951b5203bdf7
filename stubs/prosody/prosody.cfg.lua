-- Prosody (Debian's package) as the app's XMPP server on loopback, for the tests and the start.
-- Plain auth without TLS (Smack 4.0.7 has no SCRAM and there is no certificate), in-memory
-- storage (the backend stand-in is in memory too), in-band registration for the backend
-- stand-in, which creates each user's account at sign-up.
run_as_root = true
daemonize = false
pidfile = "/tmp/talk-prosody/prosody.pid"
data_path = "/tmp/talk-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "disco"; "roster"; "saslauth"; "register"; "ping"; "presence"; "message"; "iq" }
modules_disabled = { "s2s"; "tls"; "limits"; "offline" }
authentication = "internal_plain"
storage = "memory"
allow_registration = true
min_seconds_between_registrations = 0
registration_throttle_max = 100000
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = "/tmp/talk-prosody"
log = { info = "/tmp/talk-prosody/prosody.log"; error = "/tmp/talk-prosody/prosody.err" }

VirtualHost "localhost"
Component "conference.localhost" "muc"
