#!/usr/bin/env python3
"""Stand-in for the part of Twitter's API that the program calls (a local replacement, not Twitter).

Twitter's API can't be reached from these machines, so this small server does the same work on
localhost. twitter4j is pointed at it with -Dtwitter4j.restBaseURL=http://localhost:PORT/1.1/ and
-Dtwitter4j.streamBaseURL=http://localhost:PORT/1.1/.

Every /1.1/ request must carry a valid OAuth 1.0a HMAC-SHA1 Authorization header for one of the
accounts in the --accounts file:
  GET  /1.1/account/verify_credentials.json  the account's user
  POST /1.1/friendships/create.json          the user with that screen_name (404, code 108, if none)
  POST /1.1/statuses/filter.json             a stream of the tweets posted later that match
Feeding, without OAuth:
  POST /stub/tweet    {"user", "text", "lang", "coordinates": [lon, lat],
                       "place": {"full_name", "country_code"}, "retweet_count", "favorite_count"}
  POST /stub/notice   one stream notice (delete, scrub_geo, limit or warning), written as given
  GET  /stub/streams  {"streams": number of open streams}

Start: python3 stubs/twitter_api.py --port 8091 --accounts stubs/accounts.json
"""
import argparse
import base64
import hashlib
import hmac
import json
import queue
import re
import select
import socket
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote, urlsplit

KEEP_ALIVE_SECONDS = 15
NOT_AUTHENTICATED = {"errors": [{"code": 32, "message": "Could not authenticate you."}]}
NO_USER = {"errors": [{"code": 108, "message": "Cannot find specified user."}]}
NO_PAGE = {"errors": [{"code": 34, "message": "Sorry, that page does not exist."}]}

lock = threading.Lock()
accounts = []
users = {}  # lower-case screen name -> user object
streams = []
next_user_id = [1000]
next_tweet_id = [int(time.time() * 1000) * 1000]


def user_for(screen_name, create=True):
    with lock:
        user = users.get(screen_name.lower())
        if user is None and create:
            user = {"id": next_user_id[0], "id_str": str(next_user_id[0]), "screen_name": screen_name,
                    "name": screen_name, "created_at": twitter_date(time.time())}
            next_user_id[0] += 1
            users[screen_name.lower()] = user
        return user


def twitter_date(seconds):
    return time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime(seconds))


def percent(text):
    return quote(text, safe="-._~")


def signature_valid(method, url, params, oauth, account):
    pairs = [(k, v) for k, v in oauth.items() if k not in ("oauth_signature", "realm")] + params
    normalized = "&".join("%s=%s" % kv for kv in sorted((percent(k), percent(v)) for k, v in pairs))
    base = "&".join((method, percent(url), percent(normalized)))
    key = percent(account["consumer_secret"]) + "&" + percent(account["access_token_secret"])
    expected = base64.b64encode(hmac.new(key.encode(), base.encode(), hashlib.sha1).digest()).decode()
    return hmac.compare_digest(expected, oauth.get("oauth_signature", ""))


def entities(text):
    found = {"hashtags": [], "urls": [], "user_mentions": []}
    for m in re.finditer(r"https?://\S+", text):
        found["urls"].append({"url": m.group(), "expanded_url": m.group(), "indices": [m.start(), m.end()],
                              "display_url": m.group().split("://", 1)[1]})
    for m in re.finditer(r"(?<![\w/])#(\w+)", text):
        found["hashtags"].append({"text": m.group(1), "indices": [m.start(), m.end()]})
    for m in re.finditer(r"(?<![\w/])@(\w+)", text):
        user = user_for(m.group(1), create=False)
        user_id = user["id"] if user else -1
        found["user_mentions"].append({"screen_name": m.group(1), "name": user["name"] if user else m.group(1),
                                       "id": user_id, "id_str": str(user_id), "indices": [m.start(), m.end()]})
    return found


class Filter:
    """The filter stream's predicates, as Twitter documents them: any of track, follow and
    locations matches, then the language, when given, must be one of those asked for."""

    def __init__(self, params):
        values = dict(params)
        self.track = [p.lower().split() for p in values.get("track", "").split(",") if p.strip()]
        self.follow = {int(f) for f in values.get("follow", "").split(",") if f.strip()}
        numbers = [float(n) for n in values.get("locations", "").split(",") if n.strip()]
        self.boxes = [numbers[i:i + 4] for i in range(0, len(numbers) - 3, 4)]
        self.languages = {l.strip() for l in values.get("language", "").split(",") if l.strip()}

    def matches(self, status):
        tokens = set()
        for word in re.findall(r"[#@]?\w+", status["text"].lower()):
            tokens.update((word, word.lstrip("#@")))
        tracked = any(all(word in tokens for word in phrase) for phrase in self.track)
        ids = {status["user"]["id"]} | {m["id"] for m in status["entities"]["user_mentions"]}
        followed = bool(self.follow & ids)
        located = False
        if status["coordinates"]:
            lon, lat = status["coordinates"]["coordinates"]
            located = any(b[0] <= lon <= b[2] and b[1] <= lat <= b[3] for b in self.boxes)
        language = not self.languages or status["lang"] in self.languages
        return (tracked or followed or located) and language


class Handler(BaseHTTPRequestHandler):

    def log_message(self, fmt, *args):
        pass

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()

    def authenticate(self, method, params):
        header = self.headers.get("Authorization", "")
        if not header.startswith("OAuth "):
            return None
        oauth = {}
        for part in header[6:].split(","):
            key, _, value = part.strip().partition("=")
            oauth[unquote(key)] = unquote(value.strip('"'))
        host = self.headers.get("Host", "localhost").lower()
        if host.endswith(":80"):
            host = host[:-3]
        url = "http://" + host + urlsplit(self.path).path
        for account in accounts:
            if account["consumer_key"] == oauth.get("oauth_consumer_key") \
                    and account["access_token"] == oauth.get("oauth_token"):
                return account if signature_valid(method, url, params, oauth, account) else None
        return None

    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path == "/stub/streams":
            with lock:
                return self.answer(200, {"streams": len(streams)})
        account = self.authenticate("GET", parse_qsl(parts.query, keep_blank_values=True))
        if account is None:
            return self.answer(401, NOT_AUTHENTICATED)
        if parts.path == "/1.1/account/verify_credentials.json":
            return self.answer(200, user_for(account["screen_name"]))
        self.answer(404, NO_PAGE)

    def do_POST(self):
        parts = urlsplit(self.path)
        body = self.read_body()
        if parts.path == "/stub/tweet":
            return self.answer(200, post_tweet(json.loads(body)))
        if parts.path == "/stub/notice":
            deliver(json.loads(body), lambda stream: True)
            return self.answer(200, {})
        params = parse_qsl(parts.query, keep_blank_values=True)
        if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            params += parse_qsl(body, keep_blank_values=True)
        if self.authenticate("POST", params) is None:
            return self.answer(401, NOT_AUTHENTICATED)
        if parts.path == "/1.1/friendships/create.json":
            user = user_for(dict(params).get("screen_name", ""), create=False)
            return self.answer(200, user) if user else self.answer(404, NO_USER)
        if parts.path == "/1.1/statuses/filter.json":
            return self.stream(Filter(params))
        self.answer(404, NO_PAGE)

    def stream(self, tweet_filter):
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.end_headers()
        self.wfile.flush()
        self.tweet_filter = tweet_filter
        self.pending = queue.Queue()
        with lock:
            streams.append(self)
        last_write = time.time()
        try:
            while not self.client_closed():
                try:
                    line = self.pending.get(timeout=1)
                except queue.Empty:
                    if time.time() - last_write < KEEP_ALIVE_SECONDS:
                        continue
                    line = ""
                self.wfile.write((line + "\r\n").encode())
                self.wfile.flush()
                last_write = time.time()
        except OSError:
            pass
        finally:
            with lock:
                streams.remove(self)

    def client_closed(self):
        readable, _, _ = select.select([self.connection], [], [], 0)
        if not readable:
            return False
        try:
            return self.connection.recv(1, socket.MSG_PEEK) == b""
        except OSError:
            return True


def deliver(message, wanted):
    line = json.dumps(message)
    with lock:
        for stream in streams:
            if wanted(stream):
                stream.pending.put(line)


def post_tweet(fields):
    user = user_for(fields["user"])
    with lock:
        tweet_id = next_tweet_id[0]
        next_tweet_id[0] += 1
    status = {"id": tweet_id, "id_str": str(tweet_id), "created_at": twitter_date(time.time()),
              "text": fields.get("text", ""), "source": "stub", "truncated": False, "user": user,
              "lang": fields.get("lang", "und"), "retweet_count": fields.get("retweet_count", 0),
              "favorite_count": fields.get("favorite_count", 0), "favorited": False, "retweeted": False,
              "entities": entities(fields.get("text", "")), "coordinates": None, "place": None}
    if fields.get("coordinates"):
        status["coordinates"] = {"type": "Point", "coordinates": fields["coordinates"]}
    if fields.get("place"):
        place = dict(fields["place"])
        place.setdefault("name", place.get("full_name", "").split(",")[0])
        place.setdefault("id", hashlib.sha1(place.get("full_name", "").encode()).hexdigest()[:16])
        status["place"] = place
    deliver(status, lambda stream: stream.tweet_filter.matches(status))
    return status


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--accounts", required=True)
    args = parser.parse_args()
    with open(args.accounts) as f:
        accounts.extend(json.load(f))
    for account in accounts:
        user_for(account["screen_name"])
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("Twitter stand-in listening on http://localhost:%d/1.1/" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
