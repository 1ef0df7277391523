#!/usr/bin/env python3
"""A small replacement for the app's server, for development and tests (Python 3 standard library only).

Keeps everything in memory. Run: python3 stubs/server.py [port]  (default 8765; 0 = a free port).
The first stdout line is the port. GET /api/products/last_code, GET /api/products, POST /api/products,
GET /photos/<name>.jpg.
"""
import base64
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

products = []
photos = {}
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        with lock:
            if self.path == "/api/products/last_code":
                codes = [int(p["code"]) for p in products if str(p.get("code", "")).isdigit()]
                return self.answer(200, {"status": True, "data": {"lastCode": str(max(codes, default=0) + 1)}})
            if self.path == "/api/products":
                return self.answer(200, {"status": True, "data": products})
            name = self.path[len("/photos/"):]
            if self.path.startswith("/photos/") and name in photos:
                return self.answer(200, photos[name], "image/jpeg")
        self.answer(404, {"status": False, "message": "not found"})

    def do_POST(self):
        if self.path != "/api/products":
            return self.answer(404, {"status": False, "message": "not found"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            product = dict(body["product"])
            data = [base64.b64decode(p) for p in body.get("photos", [])]
        except (ValueError, KeyError, TypeError) as e:
            return self.answer(400, {"status": False, "message": str(e)})
        with lock:
            # an edited product (its id known here) replaces the stored one
            known = [i for i, p in enumerate(products) if p["id"] == product.get("id")]
            if not known:
                product["id"] = str(len(products) + 1)
            product["photos"] = []
            for i, jpeg in enumerate(data):
                name = "%s_%d.jpg" % (product["id"], i + 1)
                photos[name] = jpeg
                product["photos"].append("http://%s/photos/%s" % (self.headers["Host"], name))
            for key in ("modifications", "stores", "store_ids", "supplier_id", "mode"):
                product.setdefault(key, body.get(key))
            if known:
                products[known[0]] = product
            else:
                products.append(product)
        self.answer(200, {"status": True, "data": {"id": product["id"]}})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
