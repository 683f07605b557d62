#!/usr/bin/env python3
# Stands in for Aliyun OSS (object PUT/GET/HEAD, V1 signatures) and the STS credential URL
# (CommUtils.STS_SERVER_URL). Objects live in FOLDER/<bucket>/<key>. Works as the JVM's HTTP
# proxy (http.proxyHost/http.proxyPort), so the app keeps its fixed endpoints.
# Usage: oss_server.py PORT FOLDER   (port 0 picks a free one; the port is printed first)
import base64, hashlib, hmac, json, os, sys, time
from email.utils import formatdate
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, unquote

AK, SK, TOKEN = "STS.standin", "standin-secret", "standin-token"


T = []
for i in range(256):
    for _ in range(8):
        i = (i >> 1) ^ (0xC96C5795D7870F42 if i & 1 else 0)
    T.append(i)


def crc64(data, c=0xFFFFFFFFFFFFFFFF):
    for b in data:
        c = T[(c ^ b) & 0xFF] ^ (c >> 8)
    return str(c ^ 0xFFFFFFFFFFFFFFFF)


class H(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, code, body=b"", hdr=()):
        self.send_response(code)
        for k, v in list(hdr) + [("x-oss-request-id", "standin"), ("Date", formatdate(usegmt=True)),
                                 ("Content-Length", str(len(body)))]:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def error(self, code, name):
        x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>%s</Code><Message>%s</Message>" \
            "<RequestId>standin</RequestId><HostId>%s</HostId></Error>" % (name, name, self.host)
        self.reply(code, x.encode(), [("Content-Type", "application/xml")])

    def target(self):
        u = urlsplit(self.path)
        self.host = (u.netloc or self.headers.get("Host", "")).split(":")[0]
        if self.host.endswith(".aliyuncs.com") and not self.host.startswith(("oss-", "img-")):
            return self.host.split(".")[0], unquote(u.path[1:])
        b, _, k = unquote(u.path[1:]).partition("/")
        return b, k

    def signed(self, bucket, key):
        h = {k.lower(): v.strip() for k, v in self.headers.items()}
        oss = "".join("%s:%s\n" % (k, h[k]) for k in sorted(h) if k.startswith("x-oss-"))
        s = "\n".join([self.command, h.get("content-md5", ""), h.get("content-type", ""), h.get("date", ""),
                       oss + "/%s/%s" % (bucket, key)])
        sig = base64.b64encode(hmac.new(SK.encode(), s.encode(), hashlib.sha1).digest()).decode()
        return h.get("authorization") == "OSS %s:%s" % (AK, sig) and h.get("x-oss-security-token") == TOKEN

    def do_GET(self):
        bucket, key = self.target()
        if urlsplit(self.path).path == "/sts":
            exp = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(time.time() + 3600))
            body = json.dumps({"StatusCode": 200, "AccessKeyId": AK, "AccessKeySecret": SK,
                               "SecurityToken": TOKEN, "Expiration": exp})
            return self.reply(200, body.encode(), [("Content-Type", "application/json")])
        if not self.signed(bucket, key):
            return self.error(403, "SignatureDoesNotMatch")
        f = os.path.join(root, bucket, key)
        if not key or not os.path.isfile(f):
            return self.error(404, "NoSuchKey")
        data = open(f, "rb").read()
        self.reply(200, data, [("Content-Type", "application/octet-stream"), ("ETag", '"%s"' % hashlib.md5(data).hexdigest().upper()),
                               ("x-oss-hash-crc64ecma", crc64(data))])

    do_HEAD = do_GET

    def do_PUT(self):
        bucket, key = self.target()
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if not self.signed(bucket, key):
            return self.error(403, "SignatureDoesNotMatch")
        f = os.path.join(root, bucket, key)
        os.makedirs(os.path.dirname(f), exist_ok=True)
        open(f, "wb").write(data)
        self.reply(200, b"", [("ETag", '"%s"' % hashlib.md5(data).hexdigest().upper()), ("x-oss-hash-crc64ecma", crc64(data))])


root = sys.argv[2]
srv = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), H)
print(srv.server_address[1], flush=True)
srv.serve_forever()
