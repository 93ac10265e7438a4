-- Prosody for the chat MIDlet: plain login without TLS, legacy jabber:iq:auth, on this machine only.
-- Start it from the project's root: prosody -F --config $PWD/prosody/prosody.cfg.lua
data_path = "prosody/data"
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
certificates = "/etc/prosody/certs"
log = { info = "*console" }
modules_enabled = { "roster", "legacyauth", "saslauth", "disco" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"

-- Rooms are made on first join.
Component "conference.localhost" "muc"
    muc_room_locking = false
    muc_room_default_change_subject = true
