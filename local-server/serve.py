#!/usr/bin/env python3
"""Local servers for runs of the app here (tests start their own).

HTTP on 127.0.0.1:8082 serves local-server/www (byte ranges included, as the apk download asks),
standing in for the *.example hosts, which the run maps to 127.0.0.1 through src/test/resources/hosts.
With python3-pyftpdlib (Debian) installed, FTP on 127.0.0.1:2121 serves local-server/ftp with the
accounts of src/main/res/raw/ftp_settings.properties (labels, labelsen, logs).
"""
import http.server
import os
import re
import threading

HERE = os.path.dirname(os.path.abspath(__file__))


class RangeHandler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=os.path.join(HERE, "www"), **kwargs)

    def do_GET(self):
        match = re.match(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
        path = self.translate_path(self.path)
        if not match or not os.path.isfile(path):
            return super().do_GET()
        size = os.path.getsize(path)
        start = int(match.group(1))
        end = min(int(match.group(2) or size - 1), size - 1)
        with open(path, "rb") as f:
            f.seek(start)
            body = f.read(end - start + 1)
        self.send_response(206)
        self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def serve_ftp():
    from pyftpdlib.authorizers import DummyAuthorizer
    from pyftpdlib.handlers import FTPHandler
    from pyftpdlib.servers import FTPServer
    authorizer = DummyAuthorizer()
    for user, password in (("labels", "labels"), ("labelsen", "labels"), ("logs", "logs")):
        home = os.path.join(HERE, "ftp", user)
        os.makedirs(home, exist_ok=True)
        authorizer.add_user(user, password, home, perm="elradfmw")
    FTPHandler.authorizer = authorizer
    FTPServer(("127.0.0.1", 2121), FTPHandler).serve_forever()


if __name__ == "__main__":
    try:
        import pyftpdlib  # noqa: F401
        threading.Thread(target=serve_ftp, daemon=True).start()
    except ImportError:
        print("no python3-pyftpdlib: FTP not started")
    print("HTTP on 127.0.0.1:8082, FTP on 127.0.0.1:2121 (with python3-pyftpdlib)")
    http.server.ThreadingHTTPServer(("127.0.0.1", 8082), RangeHandler).serve_forever()
