#!/usr/bin/env python3
"""Stand-in for every server the app calls, run as the HTTP proxy of the app's runs and tests.

Plain proxy requests and direct ones are answered by their path:
  /service/...               the service on the portal's host (login, visitors, badges); the
                             visitors' login and registration, which carry a password, are POSTed
                             as a form and refused in the address
  /site/visitor-qrcode       the portal's QR code of an e-mail, a PNG made by qrencode
  PUT /acra-reports/...      the crash-report collector; reports are stored under DIR/acra-reports
  /news, /traffic, /tickets  the portal's pages in the app's WebViews: the news of stubs/data.json,
                             and plain pages for the traffic map and the ticket sale
A CONNECT to api.rasp.yandex.net:443 is answered with TLS, with a certificate made at start by
openssl and put into DIR/stub-trust.jks (password changeit) by keytool; inside it the schedule
API's search. Answers are computed from the request and stubs/data.json.

Usage: python3 stubs/server.py [--port 8192] [--dir target]
"""
import argparse
import base64
import datetime
import hashlib
import html
import json
import os
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SCHEDULE_HOST = "api.rasp.yandex.net"
POSTED = {"visitors/login", "visitors/register"}
MOSCOW = datetime.timezone(datetime.timedelta(hours=3))
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
LOCK = threading.Lock()


def digest(*parts):
    return hashlib.sha256(":".join(str(p) for p in parts).encode()).hexdigest()[:32]


def decode_auth(auth):
    """LoginActivity's auth parameter: base64 without padding, then the padding count; the first
    byte seeds a rolling key that each following byte of (id << 16 | pin) was XORed with."""
    data = base64.b64decode(auth[:-1] + "=" * int(auth[-1]))
    curr, value = data[0], 0
    for i in range(7):
        value |= (data[i + 1] ^ curr) << (8 * i)
        curr = (((curr << 1) & 0xFE) | (curr >> 7)) ^ data[i + 1]
    return value >> 16, "%04d" % (value & 0xFFFF)


class ServiceError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def person(person_id):
    for p in DATA["persons"]:
        if p["id"] == person_id:
            return p
    return None


def visitor(email):
    for v in DATA["visitors"]:
        if v["email"].lower() == email.lower():
            return v
    return None


def service(path, q):
    if path == "login/login":
        # The app sends the base64 text unescaped, so a '+' in it arrives as a space.
        person_id, pin = decode_auth(q["auth"].replace(" ", "+"))
        p = person(person_id)
        if p is None or p["pin"] != pin:
            raise ServiceError(403, "wrong ID or PIN")
        return {"token": digest("token", person_id, pin)}
    if path == "login/requestPin":
        p = person(int(q["id"]))
        if p is None or p["email"].lower() != q["email"].lower():
            raise ServiceError(404, "no participant with this ID and e-mail")
        print("mail to %s: ID %d, PIN %s" % (p["email"], p["id"], p["pin"]), file=sys.stderr)
        return {"sent": p["email"]}
    if path == "visitors/login":
        v = visitor(q["email"])
        if v is None or v["password"] != q["password"]:
            raise ServiceError(403, "wrong e-mail or password")
        return {"status": "1" if v["confirmed"] else "0", "name": v["name"], "authKey": digest("key", v["email"], v["password"])}
    if path == "visitors/register":
        with LOCK:
            if visitor(q["email"]) is not None:
                raise ServiceError(404, "e-mail already registered")
            v = {"email": q["email"], "password": q["password"], "name": q["name"], "confirmed": False,
                 "phone": q.get("phone", ""), "organization": q.get("organization", ""), "position": q.get("position", "")}
            DATA["visitors"].append(v)
        return {"authKey": digest("key", v["email"], v["password"])}
    if path == "visitors/status":
        v = visitor(q["email"])
        if v is None:
            raise ServiceError(404, "unknown e-mail")
        return {"status": 1 if v["confirmed"] else 0}
    if path == "visitors/favorites":
        for v in DATA["visitors"]:
            if digest("key", v["email"], v["password"]) == q["authKey"]:
                v["favorites"] = [int(e) for e in q.get("events", "").split(",") if e]
                return {"email": v["email"], "favorites": v["favorites"]}
        raise ServiceError(403, "unknown visitor key")
    if path == "badges/vcard":
        badge = DATA["badges"].get(q["badge"])
        if badge is None:
            raise ServiceError(404, "unknown badge")
        return badge
    raise ServiceError(404, "no such method")


def schedule(q):
    date = datetime.date.fromisoformat(q["date"])
    today = datetime.datetime.now(MOSCOW).date()
    if not today - datetime.timedelta(days=30) <= date <= today + datetime.timedelta(days=180):
        raise ServiceError(400, "date out of the schedule")
    stations = DATA["stations"]
    for code in (q["from"], q["to"]):
        if code not in stations:
            raise ServiceError(404, "point not found: " + code)
    threads = []
    for route in DATA["routes"]:
        if (route["from"], route["to"], route["transport_type"]) != (q["from"], q["to"], q["transport_types"]):
            continue
        for time in route["departures"]:
            departure = datetime.datetime.combine(date, datetime.time.fromisoformat(time))
            arrival = departure + datetime.timedelta(seconds=route["duration"])
            threads.append({
                "arrival": arrival.strftime("%Y-%m-%d %H:%M:%S"), "arrival_platform": "", "arrival_terminal": None,
                "departure": departure.strftime("%Y-%m-%d %H:%M:%S"), "departure_platform": "", "departure_terminal": None,
                "duration": float(route["duration"]), "stops": route.get("stops", ""),
                "from": {"code": q["from"], "title": stations[q["from"]]},
                "to": {"code": q["to"], "title": stations[q["to"]]},
                "thread": {"title": route["title"], "number": route["number"], "transport_type": route["transport_type"]},
            })
    threads.sort(key=lambda t: t["departure"])
    return {"threads": threads}


# The traffic map and the ticket sale are not rebuilt: a page that names what it stands for.
PAGES = {"/traffic": "Traffic map", "/tickets": "Ticket sale"}


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
            % (title, title, body)).encode()


def news_page():
    items = "".join("<li>%s: %s</li>" % (html.escape(n["date"]), html.escape(n["title"])) for n in DATA["news"])
    return page("News", "<ul>%s</ul>" % items)


class Handler(BaseHTTPRequestHandler):
    tunnel_host = None

    def target(self):
        url = urlsplit(self.path)
        host = self.tunnel_host or url.hostname or self.headers.get("Host", "").split(":")[0]
        query = url.query
        if self.command == "POST":
            query = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        return host, url.path, {k: v[0] for k, v in parse_qs(query).items()}

    def send(self, status, body, content_type="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        host, path, q = self.target()
        try:
            if host == SCHEDULE_HOST and path.endswith("/search/"):
                self.send(200, schedule(q))
            elif path.startswith("/service/"):
                if (self.command == "POST") != (path[len("/service/"):] in POSTED):
                    raise ServiceError(405, "%s is not allowed for %s" % (self.command, path))
                self.send(200, service(path[len("/service/"):], q))
            elif path == "/news":
                self.send(200, news_page(), "text/html; charset=utf-8")
            elif path in PAGES:
                self.send(200, page(PAGES[path], "<p>A stand-in for the portal's %s.</p>" % PAGES[path].lower()),
                          "text/html; charset=utf-8")
            elif path == "/site/visitor-qrcode":
                png = subprocess.run(["qrencode", "-t", "PNG", "-o", "-", q["email"]], check=True, capture_output=True).stdout
                self.send(200, png, "image/png")
            else:
                raise ServiceError(404, "not found: " + path)
        except ServiceError as e:
            self.send(e.status, {"error": str(e)})
        except (KeyError, ValueError) as e:
            self.send(400, {"error": "bad request: %s" % e})

    do_POST = do_GET

    def do_PUT(self):
        host, path, q = self.target()
        if not path.startswith("/acra-reports/"):
            return self.send(404, {"error": "not found"})
        collector = DATA["collector"]
        expected = "Basic " + base64.b64encode(("%s:%s" % (collector["login"], collector["password"])).encode()).decode()
        if self.headers.get("Authorization") != expected:
            return self.send(401, {"error": "unauthorized"})
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        report = json.loads(body)
        name = os.path.basename(path) or digest("report", body)
        with open(os.path.join(self.server.report_dir, name + ".json"), "wb") as f:
            f.write(body)
        self.send(201, {"ok": True, "id": name, "exception": report.get("STACK_TRACE", "").split("\n")[0]})

    def do_CONNECT(self):
        host, _, port = self.path.partition(":")
        if host != SCHEDULE_HOST:
            return self.send(403, {"error": "no tunnel to " + self.path})
        self.send_response(200, "Connection established")
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb", buffering=0)
        self.tunnel_host = host
        self.close_connection = False
        while not self.close_connection:
            self.handle_one_request()


def make_certificate(directory):
    key, crt, store = (os.path.join(directory, n) for n in ("stub.key", "stub.crt", "stub-trust.jks"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-keyout", key,
                    "-out", crt, "-subj", "/CN=" + SCHEDULE_HOST, "-addext", "subjectAltName=DNS:" + SCHEDULE_HOST],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", crt, "-keystore", store,
                    "-storepass", "changeit"], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(crt, key)
    return context


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8192)
    parser.add_argument("--dir", default="target")
    args = parser.parse_args()
    os.makedirs(os.path.join(args.dir, "acra-reports"), exist_ok=True)
    # Bound before the certificate is made, so a second server fails before it replaces the trust
    # store of the first.
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.tls = make_certificate(args.dir)
    server.report_dir = os.path.join(args.dir, "acra-reports")
    print("listening on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
