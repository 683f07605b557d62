#!/usr/bin/python3
# Stands in for the platform's FTP server (media, app update, log upload): Debian's pyftpdlib on
# 127.0.0.1 with the users FTP.java logs in as (CommUtils.ftpUserName, its "add" user, the log
# user admin). All share FOLDER, the server's folder, with the folders the code uploads into.
# The control link speaks GBK, as FTP.java does (setControlEncoding), so names arrive readable.
# Usage: /usr/bin/python3 ftpd.py PORT FOLDER   (port 0 picks a free one; the port is printed first)
import os
import sys
from pyftpdlib.authorizers import AuthenticationFailed, DummyAuthorizer
from pyftpdlib.handlers import FTPHandler
from pyftpdlib.servers import FTPServer

USERS = {"99view": {"99view"}, "99viewadd": {"99view"}, "admin": {"admin", "FTP_LOG_PASSWORD"}}


class Auth(DummyAuthorizer):
    def validate_authentication(self, username, password, handler):
        if password not in USERS.get(username, ()):
            raise AuthenticationFailed("Authentication failed.")


class Handler(FTPHandler):
    def decode(self, data):
        return data.decode("gbk", self.unicode_errors)

    def push(self, s):
        super(FTPHandler, self).push(s.encode("gbk", self.unicode_errors))


for d in ("syslog", "update", "rt"):
    os.makedirs(os.path.join(sys.argv[2], d), exist_ok=True)
FTPHandler.authorizer = Auth()
for u in USERS:
    FTPHandler.authorizer.add_user(u, "", sys.argv[2], perm="elradfmwMT")
srv = FTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(srv.socket.getsockname()[1], flush=True)
srv.serve_forever()
