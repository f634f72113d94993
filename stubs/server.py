#!/usr/bin/env python3
"""Stand-in for the Xopoz app's server (the real one can't be had), for development and tests.

Serves the app's API under {base}/v1/... (any path prefix before /v1/, such as /app, is accepted) on
127.0.0.1, port 5210 unless --port N is given. Python standard library only; all state is in memory
and is lost when the process ends.

  python3 stubs/server.py [--port N]

Accounts, e-mail verification and password reset: the one-time links the app opens are printed to
stdout, one line each, "verify <login>: https://links.example/xopoz/activate/<token>" and
"reset <login>: https://deeplink.example/xopoz/reset-password/<token>".
Access tokens are JWTs (HS256; iss "xopoz", aud "xopoz-app", sub = the user's secId, iat, exp) signed
with env XOPOZ_JWT_SECRET (default "xopoz-dev-secret"); refresh tokens rotate on use; logout revokes.
A Xopoz-Device-SecId that is not one of the caller's devices gets 403 "Device not owned by authenticated
user", the text on which the app drops its session and device. The licence endpoint always refuses.
It also serves the map tiles of the app's default map server, GET /tiles/{style}/{z}/{x}/{y}.png, a
renderer's stand-in: one plain tile image for every tile.
"""
import argparse, base64, calendar, hashlib, hmac, json, math, os, re, secrets, struct, threading, time, traceback, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SECRET = os.environ.get('XOPOZ_JWT_SECRET', 'xopoz-dev-secret').encode()
ISSUER, AUDIENCE = 'xopoz', 'xopoz-app'
ACCESS_TTL, REFRESH_TTL, VERIFY_TTL, RESET_TTL = 3600, 30 * 86400, 86400, 3600
NOT_OWNED = 'Device not owned by authenticated user'
DETAILS = ('hardwareId', 'secId', 'manufacturer', 'model', 'displayName', 'ticker', 'color')
SUMMARY = ('secId', 'userSecId', 'subject', 'status', 'priority', 'ticketType', 'category', 'createdAt', 'updatedAt')

users = {}       # user secId -> {login, salt, hash, verified, displayName, ticker, role, createdAt, updatedAt}
logins = {}      # login, lower case -> user secId
pending = {}     # one-time token -> (kind 'verify'|'reset', user secId, expiry)
access = {}      # live access token -> (user secId, refresh token, expiry)
refresh = {}     # live refresh token -> (user secId, expiry)
devices = {}     # device secId -> DeviceDetails fields + owner, lastActive, updatedAt
stats = {}       # (device secId, dayUtc) -> DeviceStats
teams = {}       # team secId -> {teamName, color, creator (user secId), challenge, members (device secIds)}
positions = {}   # (team secId, device secId) -> [PozSec], opaque to the server
inbox = {}       # device secId -> [MsgSec] not yet delivered
groups = {}      # (ownerSecId, group secId) -> PoiGroup with its points
poi_stamps = {}  # user secId (private groups) or team secId (shared groups) -> time of last POI change
tickets = {}     # ticket secId -> TicketDetails
files = {}       # attachment secId -> bytes
lock = threading.Lock()
ROUTES = []      # (method, compiled path, handler, public)


class Fail(Exception):
    def __init__(self, code, text):
        super().__init__(text)
        self.code, self.text = code, text


def route(method, pattern, public=False):
    def add(fn):
        ROUTES.append((method, re.compile(pattern), fn, public))
        return fn
    return add


def now():
    return int(time.time())


def iso(t):
    return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(t))


def parse_iso(text):
    try:
        return calendar.timegm(time.strptime(re.sub(r'\.\d+', '', text).rstrip('Z')[:19], '%Y-%m-%dT%H:%M:%S'))
    except (TypeError, ValueError):
        raise Fail(400, f'Bad date: {text}')


def new_id():
    return str(uuid.uuid4())


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


def jwt(sub, iat):
    part = lambda obj: b64url(json.dumps(obj, separators=(',', ':')).encode())
    signed = part({'alg': 'HS256', 'typ': 'JWT'}) + '.' + part(
        {'iss': ISSUER, 'aud': AUDIENCE, 'sub': sub, 'iat': iat, 'exp': iat + ACCESS_TTL})
    return signed + '.' + b64url(hmac.new(SECRET, signed.encode(), hashlib.sha256).digest())


class Request:
    def __init__(self, method, full_path, query, headers, body):
        self.method, self.full_path, self.headers, self.body = method, full_path, headers, body
        self.path = full_path[max(full_path.find('/v1/'), 0):]  # without a prefix such as /app
        self.query = {k: v[0] for k, v in parse_qs(query).items()}
        self.uid = self.token = self.dev = None

    def json(self):
        try:
            return json.loads(self.body or b'null')
        except ValueError:
            raise Fail(400, 'The body is not valid JSON')

    def text(self):
        """A body that is one JSON string built by hand, "abc": the characters between the quotes, as sent."""
        s = self.body.decode('utf-8', 'replace').strip()
        if len(s) < 2 or s[0] != '"' or s[-1] != '"':
            raise Fail(400, 'The body must be a JSON string')
        return s[1:-1]

    def need_dev(self):
        if not self.dev:
            raise Fail(400, 'Missing Xopoz-Device-SecId header')
        return self.dev


def dispatch(rq):
    known = False
    for method, pattern, fn, public in ROUTES:
        m = pattern.fullmatch(rq.path)
        if m and method == rq.method:
            if not public:
                authenticate(rq)
            return fn(rq, *m.groups())
        known = known or m is not None
    raise Fail(405, 'Method not allowed') if known else Fail(404, 'No such endpoint')


def authenticate(rq):
    header = rq.headers.get('Authorization') or ''
    token = header[7:].strip() if header.startswith('Bearer ') else None
    session = access.get(token)
    if not session or session[2] <= now() or session[0] not in users:
        raise Fail(401, 'Not signed in, or the session has expired')
    rq.uid, rq.token = session[0], token
    dev = rq.headers.get('Xopoz-Device-SecId')
    if dev:
        if devices.get(dev, {}).get('owner') != rq.uid:
            raise Fail(403, NOT_OWNED)
        devices[dev]['lastActive'] = now()
        rq.dev = dev


# ---------------------------------------------------------------- accounts and sessions

def unbase64(value):
    try:
        return base64.b64decode(value or '', validate=True).decode('utf-8')
    except ValueError:
        raise Fail(400, 'The password must be sent in base64')


def set_password(uid, password):
    salt = secrets.token_bytes(16)
    users[uid].update(salt=salt, hash=hashlib.sha256(salt + password.encode()).digest())


def password_ok(uid, password):
    u = users[uid]
    return hmac.compare_digest(u['hash'], hashlib.sha256(u['salt'] + password.encode()).digest())


def issue_link(uid, kind, link, ttl):
    token = secrets.token_urlsafe(24)
    pending[token] = (kind, uid, now() + ttl)
    print(f"{kind} {users[uid]['login']}: {link}{token}", flush=True)


def redeem(token, kind):
    entry = pending.get(token)
    if not entry or entry[0] != kind or entry[2] < now() or entry[1] not in users:
        raise Fail(400, 'This link is invalid or has expired')
    del pending[token]
    return entry[1]


def user_json(uid):
    u = users[uid]
    own = [dict(details(d), pozCores=[], lastActive=iso(d['lastActive']), updatedAt=iso(d['updatedAt']))
           for d in devices.values() if d['owner'] == uid]
    return {'secId': uid, 'login': u['login'], 'displayName': u['displayName'], 'ticker': u['ticker'],
            'role': u['role'], 'devices': own, 'createdAt': iso(u['createdAt'])}


def new_session(uid):
    t, rt = now(), secrets.token_urlsafe(32)
    at = jwt(uid, t)
    access[at] = (uid, rt, t + ACCESS_TTL)
    refresh[rt] = (uid, t + REFRESH_TTL)
    return 200, {'user': user_json(uid), 'access_token': at, 'token_type': 'Bearer', 'expires_in': ACCESS_TTL,
                 'refresh_token': rt, 'refresh_expires_in': REFRESH_TTL}


def end_sessions(uid):
    for store in (access, refresh, pending):
        for key in [k for k, v in store.items() if uid in v[:2]]:
            del store[key]


def profile(uid):
    u = users[uid]
    return 200, {'userSecId': uid, 'displayName': u['displayName'], 'ticker': u['ticker'],
                 'lastUpdated': iso(u['updatedAt']), 'syncedToServer': True}


@route('POST', r'/v1/auth/register', public=True)
def register(rq):
    c = rq.json() or {}
    login, password = str(c.get('login') or '').strip(), unbase64(c.get('password'))
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', login) or not password:
        raise Fail(400, 'A valid e-mail address and a password are needed')
    uid = logins.get(login.lower())
    if uid and users[uid]['verified']:
        raise Fail(409, 'An account with this e-mail address exists already')
    if not uid:  # registering again before verifying sends a new link
        uid, name = new_id(), login.split('@')[0]
        logins[login.lower()] = uid
        users[uid] = {'login': login, 'verified': False, 'displayName': name, 'ticker': name[:3].upper(),
                      'role': 'USER', 'createdAt': now(), 'updatedAt': now()}
    set_password(uid, password)
    issue_link(uid, 'verify', 'https://links.example/xopoz/activate/', VERIFY_TTL)
    return 201, {}


@route('POST', r'/v1/auth/verify', public=True)
def verify(rq):
    uid = redeem(rq.text(), 'verify')
    users[uid]['verified'] = True
    return new_session(uid)


@route('POST', r'/v1/auth/login', public=True)
def login(rq):
    c = rq.json() or {}
    uid = logins.get(str(c.get('login') or '').strip().lower())
    if not uid or not password_ok(uid, unbase64(c.get('password'))):
        raise Fail(401, 'Wrong e-mail address or password')
    if not users[uid]['verified']:
        raise Fail(403, 'Please confirm your e-mail address first: open the link sent to you')
    return new_session(uid)


@route('POST', r'/v1/auth/refresh', public=True)
def refresh_session(rq):
    token = rq.text()
    entry = refresh.pop(token, None)
    if not entry or entry[1] <= now() or entry[0] not in users:
        raise Fail(401, 'The refresh token is invalid or has expired')
    for at in [k for k, v in access.items() if v[1] == token]:
        del access[at]
    return new_session(entry[0])


@route('POST', r'/v1/auth/logout')
def logout(rq):
    refresh.pop(access.pop(rq.token)[1], None)
    return 200, {}


@route('POST', r'/v1/auth/password/reset/request', public=True)
def reset_request(rq):
    try:
        email = json.loads(rq.body)
    except ValueError:
        email = rq.text()
    uid = logins.get(str(email).strip().lower())
    if uid:  # the answer is the same for unknown addresses
        issue_link(uid, 'reset', 'https://deeplink.example/xopoz/reset-password/', RESET_TTL)
    return 200, {}


@route('POST', r'/v1/auth/password/reset/confirm', public=True)
def reset_confirm(rq):
    c = rq.json() or {}
    uid = redeem(c.get('Token'), 'reset')
    password = unbase64(c.get('NewPassword'))
    if not password:
        raise Fail(400, 'The new password is empty')
    end_sessions(uid)
    set_password(uid, password)
    users[uid]['verified'] = True  # the link came by e-mail
    return new_session(uid)


@route('POST', r'/v1/auth/password/change')
def change_password(rq):
    password = rq.text()  # sent as typed, not in base64
    if not password:
        raise Fail(400, 'The new password is empty')
    set_password(rq.uid, password)
    return 200, {}


@route('DELETE', r'/v1/auth/account')
def delete_account(rq):
    uid = rq.uid
    for dev in [k for k, d in devices.items() if d['owner'] == uid]:
        remove_device(dev)
    for key in [k for k in groups if k[0] == uid]:
        del groups[key]
    for tid in [k for k, t in tickets.items() if t['userSecId'] == uid]:
        for a in tickets.pop(tid)['attachments']:
            files.pop(a['attachmentSecId'], None)
    end_sessions(uid)
    del logins[users.pop(uid)['login'].lower()]
    return 200, {}


@route('GET', r'/v1/auth/profile')
def get_profile(rq):
    return profile(rq.uid)


@route('PUT', r'/v1/auth/profile')
def put_profile(rq):
    c, u = rq.json() or {}, users[rq.uid]
    if not str(c.get('displayName') or '').strip():
        raise Fail(400, 'The display name is empty')
    u['displayName'] = c['displayName'].strip()
    if c.get('ticker') is not None:
        u['ticker'] = c['ticker']
    u['updatedAt'] = now()
    return profile(rq.uid)


@route('GET', r'/v1/license')
def license_(rq):
    raise Fail(403, 'The stand-in server issues no licence')


# ---------------------------------------------------------------- devices, messages, positions

def details(d):
    return {k: d[k] for k in DETAILS}


def owned_device(rq, secid):
    d = devices.get(secid)
    if not d or d['owner'] != rq.uid:
        raise Fail(404, 'Device not found')
    return d


def take_details(d, body):
    if not isinstance(body, dict) or not body.get('hardwareId'):
        raise Fail(400, 'A device with its hardwareId is needed')
    for k in DETAILS[2:]:
        d[k] = body.get(k, d.get(k, 0 if k == 'color' else ''))
    d['hardwareId'], d['updatedAt'] = body['hardwareId'], now()
    return 200, details(d)


def remove_device(secid):
    devices.pop(secid, None)
    inbox.pop(secid, None)
    for t in teams.values():
        t['members'].discard(secid)
    for store in (positions, stats):
        for key in [k for k in store if secid in k]:
            del store[key]


@route('GET', r'/v1/devices')
def list_devices(rq):
    return 200, [details(d) for d in devices.values() if d['owner'] == rq.uid]


@route('POST', r'/v1/devices/register')
def register_device(rq):
    body = rq.json()
    hardware = body.get('hardwareId') if isinstance(body, dict) else None
    d = next((d for d in devices.values() if d['owner'] == rq.uid and d['hardwareId'] == hardware), None)
    if d is not None:  # one device per hardwareId and user: registering again keeps its secId
        return take_details(d, body)
    d = {'secId': new_id(), 'owner': rq.uid, 'lastActive': now()}
    answer = take_details(d, body)
    devices[d['secId']] = d
    return answer


@route('PUT', r'/v1/devices')
def update_device(rq):
    body = rq.json() or {}
    return take_details(owned_device(rq, body.get('secId')), body)


@route('DELETE', r'/v1/devices')
def delete_device(rq):
    remove_device(owned_device(rq, (rq.json() or {}).get('secId'))['secId'])
    return 200, {}


@route('POST', r'/v1/devices/stats')
def device_stats(rq):
    s = rq.json() or {}
    owned_device(rq, s.get('deviceSecId'))
    stats[(s['deviceSecId'], s.get('dayUtc'))] = s
    return 204, None


@route('GET', r'/v1/ping')
def ping(rq):
    # answers at once; timeoutMilliSec is the client's own wait
    return 200, {'success': True, 'serverTime': int(time.time() * 1000),
                 'messages': inbox.pop(rq.dev, []) if rq.dev else [], 'errorMessage': ''}


@route('GET', r'/v1/messages')
def get_messages(rq):
    return 200, inbox.pop(rq.need_dev(), [])


@route('POST', r'/v1/messages')
def send_message(rq):
    m, sender = rq.json(), rq.need_dev()
    if not isinstance(m, dict) or not m.get('secId') or not m.get('msgType'):
        raise Fail(400, 'A message with secId and msgType is needed')
    if m.get('secIdTo'):
        if m['secIdTo'] not in devices:
            raise Fail(404, 'The recipient device is unknown')
        to = [m['secIdTo']]
    else:  # to every other device of the team
        to = [d for d in device_team(rq, m.get('teamSecId'), sender)['members'] if d != sender]
    for dev in to:
        inbox.setdefault(dev, []).append(m)
    return 200, {}


def user_teams(uid):
    return {k for k, t in teams.items() if t['creator'] == uid or any(devices[d]['owner'] == uid for d in t['members'])}


def member_team(rq, tid):
    if tid not in teams:
        raise Fail(404, 'Team not found')
    if tid not in user_teams(rq.uid):
        raise Fail(403, 'You are not a member of this team')
    return teams[tid]


def device_team(rq, tid, dev):
    t = member_team(rq, tid)
    if dev not in t['members']:
        raise Fail(403, 'This device is not a member of the team')
    return t


def push(rq, tid, pozes, dev):
    device_team(rq, tid, dev)
    if not isinstance(pozes, list) or not all(isinstance(p, dict) and 'coordinates' in p for p in pozes):
        raise Fail(400, 'Positions with coordinates are needed')
    for p in pozes:
        p.setdefault('timestamp', iso(now()))
    positions.setdefault((tid, dev), []).extend(pozes)
    devices[dev]['lastActive'] = now()
    return 200, {}


@route('POST', r'/v1/positions/team/([^/]+)')
def push_position(rq, tid):
    return push(rq, tid, [rq.json()], rq.need_dev())


@route('POST', r'/v1/teams/([^/]+)/secrets')
def push_position_wrapped(rq, tid):
    # the device comes as the query parameter teamSecId; the PozSec as the body or its one field
    body, dev = rq.json(), rq.query.get('teamSecId') or rq.need_dev()
    if devices.get(dev, {}).get('owner') != rq.uid:
        raise Fail(403, NOT_OWNED)
    body = body if isinstance(body, dict) else {}
    poz = body if 'coordinates' in body else next(
        (v for v in body.values() if isinstance(v, dict) and 'coordinates' in v), None)
    return push(rq, tid, [poz], dev)


@route('POST', r'/v1/positions/team/([^/]+)/bulk')
def push_positions(rq, tid):
    return push(rq, tid, rq.json(), rq.need_dev())


@route('PUT', r'/v1/teams/([^/]+)/bulk')
def push_positions_put(rq, tid):
    return push(rq, tid, rq.json(), rq.need_dev())


@route('DELETE', r'/v1/positions/history')
def delete_history(rq):
    dev = rq.need_dev()
    for key in [k for k in positions if k[1] == dev]:
        del positions[key]
    return 200, {}


# ---------------------------------------------------------------- teams

def team_info(tid, uid):
    t = teams[tid]
    return {'secId': tid, 'teamName': t['teamName'], 'isAdmin': t['creator'] == uid, 'color': t['color']}


def admin_team(rq, tid):
    t = member_team(rq, tid)
    if t['creator'] != rq.uid:
        raise Fail(403, 'Only the team admin can do this')
    return t


@route('GET', r'/v1/teams')
def list_teams(rq):
    # a device sees the teams it joined; without the device header, the user's teams
    ids = [k for k, t in teams.items() if rq.dev in t['members']] if rq.dev else user_teams(rq.uid)
    return 200, [team_info(k, rq.uid) for k in ids]


@route('POST', r'/v1/teams')
def create_team(rq):
    name = rq.text().strip()
    if not name:
        raise Fail(400, 'The team name is empty')
    tid = new_id()
    teams[tid] = {'teamName': name, 'color': 0, 'creator': rq.uid, 'challenge': None,
                  'members': {rq.dev} if rq.dev else set()}
    return 200, team_info(tid, rq.uid)


@route('POST', r'/v1/teams/([^/]+)/challenge')
def set_challenge(rq, tid):
    challenge = rq.text()
    if not challenge:
        raise Fail(400, 'The challenge is empty')
    admin_team(rq, tid)['challenge'] = challenge
    return 200, {}


@route('POST', r'/v1/teams/([^/]+)/join')
def join_team(rq, tid):
    t, challenge, dev = teams.get(tid), rq.text(), rq.need_dev()
    if t is None:
        raise Fail(404, 'Team not found')
    if not t['challenge'] or challenge != t['challenge']:
        raise Fail(403, 'The team key does not match this team')
    t['members'].add(dev)
    return 200, {}


@route('DELETE', r'/v1/teams/([^/]+)/leave')
def leave_team(rq, tid):
    t = member_team(rq, tid)
    for dev in [rq.dev] if rq.dev else [d for d in t['members'] if devices[d]['owner'] == rq.uid]:
        t['members'].discard(dev)
        positions.pop((tid, dev), None)
    return 200, {}


@route('DELETE', r'/v1/teams/([^/]+)')
def delete_team(rq, tid):
    admin_team(rq, tid)
    del teams[tid]
    for key in [k for k in positions if k[0] == tid]:
        del positions[key]
    for key in [k for k, g in groups.items() if g.get('teamSecId') == tid and not g.get('isPrivate', True)]:
        del groups[key]
    poi_stamps.pop(tid, None)
    return 200, {}


@route('PATCH', r'/v1/teams/([^/]+)')
@route('PUT', r'/v1/teams/([^/]+)')
def update_team(rq, tid):
    t, info = admin_team(rq, tid), rq.json() or {}
    if str(info.get('teamName') or '').strip():
        t['teamName'] = info['teamName'].strip()
    t['color'] = info.get('color', t['color'])
    return 200, {}


@route('GET', r'/v1/teams/([^/]+)/devices')
def team_devices(rq, tid):
    t = member_team(rq, tid)
    since = parse_iso(rq.query['since']) if rq.query.get('since') else None
    out = []
    for dev in t['members']:
        d, owner = devices[dev], users[devices[dev]['owner']]
        pozes = [p for p in positions.get((tid, dev), []) if since is None or parse_iso(p['timestamp']) > since]
        pozes.sort(key=lambda p: parse_iso(p['timestamp']), reverse=True)  # newest first
        out.append(dict({k: d[k] for k in DETAILS[2:]}, deviceSecId=dev, pozSecs=pozes, lastActive=iso(d['lastActive']),
                        ownerSecId=d['owner'], ownerDisplayName=owner['displayName'], ownerTicker=owner['ticker'],
                        teamSecId=tid))
    return 200, out


# ---------------------------------------------------------------- points of interest

def shared_with(g, uid):
    return not g.get('isPrivate', True) and g.get('teamSecId') in user_teams(uid)


def visible_groups(uid):
    return [g for k, g in groups.items() if k[0] == uid or shared_with(g, uid)]


def stamp(g):
    poi_stamps[g['ownerSecId'] if g.get('isPrivate', True) or not g.get('teamSecId') else g['teamSecId']] = now()


def root_stamp(uid):
    return max([poi_stamps.get(k, 0) for k in user_teams(uid) | {uid}] + [users[uid]['createdAt']])


def find_group(rq, gid):
    g = groups.get((rq.uid, gid)) or next((g for g in visible_groups(rq.uid) if g['secId'] == gid), None)
    if g is None:
        raise Fail(404, 'POI group not found')
    return g


def find_poi(rq, pid):
    for g in visible_groups(rq.uid):
        for i, p in enumerate(g['points']):
            if p.get('secId') == pid:
                return g, i
    raise Fail(404, 'POI not found')


def save_group(rq, g):
    if not isinstance(g, dict) or not g.get('secId') or 'name' not in g:
        raise Fail(400, 'A POI group with secId and name is needed')
    g['ownerSecId'] = g.get('ownerSecId') or rq.uid
    if g['ownerSecId'] != rq.uid and not shared_with(g, rq.uid):
        raise Fail(403, 'This POI group belongs to someone else')
    old = groups.get((g['ownerSecId'], g['secId']), {})
    g['points'] = g.get('points') or old.get('points', [])  # a group sent without points keeps its points
    for k, v in (('updatedAt', iso(now())), ('isPrivate', True), ('teamSecId', None), ('htmlColor', '#FF0000')):
        g.setdefault(k, v)
    groups[(g['ownerSecId'], g['secId'])] = g
    stamp(g)
    return 200, {}


def touch(g):
    g['updatedAt'] = iso(now())
    stamp(g)


def check_poi(poi, uid):
    if not isinstance(poi, dict) or not poi.get('secId') or 'latitude' not in poi or 'longitude' not in poi:
        raise Fail(400, 'A POI with secId, latitude and longitude is needed')
    poi.setdefault('updatedAt', iso(now()))
    poi.setdefault('updatedBy', uid)
    return poi


@route('GET', r'/v1/pois/root')
def get_root(rq):
    return 200, {'groups': visible_groups(rq.uid), 'updatedAt': iso(root_stamp(rq.uid))}


@route('PUT', r'/v1/pois/root')
def put_root(rq):
    root = rq.json() or {}
    for g in root.get('groups') or []:
        save_group(rq, g)
    return 200, {}


@route('GET', r'/v1/pois/root/updates')
def root_updates(rq):
    return 200, root_stamp(rq.uid) > parse_iso(rq.query.get('since'))


@route('POST', r'/v1/pois/groups')
def create_group(rq):
    return save_group(rq, rq.json())


@route('PUT', r'/v1/pois/groups')
def update_group(rq):
    return save_group(rq, rq.json())


@route('DELETE', r'/v1/pois/groups/([^/]+)')
def delete_group(rq, gid):
    g = find_group(rq, gid)
    if g['ownerSecId'] != rq.uid:
        raise Fail(403, 'Only the owner can delete this POI group')
    stamp(groups.pop((rq.uid, gid)))
    return 200, {}


@route('POST', r'/v1/pois')
def create_poi(rq):
    g, poi = find_group(rq, rq.query.get('groupSecId')), check_poi(rq.json(), rq.uid)
    g['points'] = [p for p in g['points'] if p.get('secId') != poi['secId']] + [poi]
    touch(g)
    return 200, {}


@route('PUT', r'/v1/pois')
def update_poi(rq):
    poi = check_poi(rq.json(), rq.uid)
    g, i = find_poi(rq, poi['secId'])
    g['points'][i] = poi
    touch(g)
    return 200, poi


@route('DELETE', r'/v1/pois/([^/]+)')
def delete_poi(rq, pid):
    g, i = find_poi(rq, pid)
    del g['points'][i]
    touch(g)
    return 200, {}


@route('POST', r'/v1/pois/move')
def move_poi(rq):
    m = rq.json() or {}
    g, i = find_poi(rq, m.get('poiSecId'))
    target = find_group(rq, m.get('toGroupSecId'))
    if target is not g:
        target['points'].append(g['points'].pop(i))
        touch(g)
        touch(target)
    return 200, {}


# ---------------------------------------------------------------- support tickets

def own_ticket(rq, tid):
    t = tickets.get(tid)
    if not t or t['userSecId'] != rq.uid:
        raise Fail(404, 'Ticket not found')
    return t


def file_part(rq):
    """The part named "file" of a multipart/form-data body: (file name, mime type, bytes)."""
    m = re.search(r'boundary="?([^";]+)"?', rq.headers.get('Content-Type') or '')
    if not m:
        raise Fail(400, 'A multipart/form-data body is needed')
    for part in rq.body.split(b'--' + m.group(1).encode())[1:-1]:
        head, _, data = part.partition(b'\r\n\r\n')
        head = head.decode('utf-8', 'replace')
        if re.search(r'(?<!file)name="?file\b', head):
            name = re.search(r'filename="?([^";\r\n]+)"?', head)
            mime = re.search(r'(?im)^content-type:\s*([^;\r\n]+)', head)
            return (name.group(1) if name else 'file', mime.group(1).strip() if mime else 'application/octet-stream',
                    data[:-2] if data.endswith(b'\r\n') else data)
    raise Fail(400, 'No part named "file" in the upload')


@route('POST', r'/v1/support/customer/tickets')
def create_ticket(rq):
    b = rq.json() or {}
    if not str(b.get('subject') or '').strip() or not str(b.get('description') or '').strip():
        raise Fail(400, 'A subject and a description are needed')
    if b.get('ticketType') not in ('BUG', 'FEEDBACK', 'QUESTION'):
        raise Fail(400, 'Unknown ticket type')
    tid, t = new_id(), iso(now())
    tickets[tid] = {'secId': tid, 'userSecId': rq.uid, 'subject': b['subject'], 'description': b['description'],
                    'status': 'OPEN', 'priority': b.get('priority') or 'NORMAL', 'ticketType': b['ticketType'],
                    'category': b.get('category') or 'OTHER', 'assignedAgentSecId': None, 'resolutionNotes': None,
                    'metadata': b.get('metadata'), 'createdAt': t, 'updatedAt': t, 'resolvedAt': None,
                    'closedAt': None, 'comments': [], 'attachments': []}
    return 200, {'ticketSecId': tid}


@route('GET', r'/v1/support/customer/tickets')
def list_tickets(rq):
    try:
        page, size = max(1, int(rq.query.get('page', 1))), max(1, int(rq.query.get('pageSize', 20)))
    except ValueError:
        raise Fail(400, 'page and pageSize must be numbers')
    key, desc = rq.query.get('sortBy') or 'updatedAt', rq.query.get('sortDirection', 'desc').lower() != 'asc'
    mine = [t for t in tickets.values() if t['userSecId'] == rq.uid]
    mine = sorted(mine[::-1] if desc else mine, key=lambda t: str(t.get(key) or ''), reverse=desc)  # ties: newest first
    items = [{k: t[k] for k in SUMMARY} for t in mine[(page - 1) * size:page * size]]
    return 200, {'items': items, 'totalCount': len(mine), 'page': page, 'pageSize': size,
                 'totalPages': math.ceil(len(mine) / size)}


@route('GET', r'/v1/support/customer/tickets/([^/]+)')
def get_ticket(rq, tid):
    return 200, own_ticket(rq, tid)


@route('POST', r'/v1/support/customer/tickets/([^/]+)/comments')
def add_comment(rq, tid):
    t, content = own_ticket(rq, tid), str((rq.json() or {}).get('content') or '').strip()
    if not content:
        raise Fail(400, 'The comment is empty')
    t['updatedAt'] = iso(now())
    t['comments'].append({'commentId': new_id(), 'ticketSecId': tid, 'authorSecId': rq.uid, 'content': content,
                          'origin': 'CUSTOMER', 'isInternal': False, 'createdAt': t['updatedAt']})
    return 201, t


@route('POST', r'/v1/support/customer/tickets/([^/]+)/attachments')
def add_attachment(rq, tid):
    t = own_ticket(rq, tid)
    name, mime, data = file_part(rq)
    aid = new_id()
    files[aid] = data
    prefix = rq.full_path[:rq.full_path.find('/v1/')]
    dto = {'attachmentSecId': aid, 'ticketSecId': tid, 'fileName': name, 'fileSizeBytes': len(data), 'mimeType': mime,
           'fileUrl': f"http://{rq.headers.get('Host')}{prefix}/v1/support/customer/tickets/{tid}/attachments/{aid}",
           'uploadedBy': rq.uid, 'uploadedAt': iso(now())}
    t['attachments'].append(dto)
    t['updatedAt'] = dto['uploadedAt']
    return 201, dto


@route('POST', r'/v1/support/customer/tickets/([^/]+)/close')
def close_ticket(rq, tid):
    t = own_ticket(rq, tid)
    t['status'], t['closedAt'] = 'CLOSED', iso(now())
    t['updatedAt'] = t['closedAt']
    return 200, {}


@route('DELETE', r'/v1/support/customer/tickets/([^/]+)')
def delete_ticket(rq, tid):
    for a in own_ticket(rq, tid)['attachments']:
        files.pop(a['attachmentSecId'], None)
    del tickets[tid]
    return 200, {}


# ---------------------------------------------------------------- map tiles

def solid_png(rgb, size=256):
    """A size x size PNG of one colour (8-bit RGB)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = (b'\x00' + bytes(rgb) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


TILE = solid_png((0xE8, 0xE4, 0xD8))


@route('GET', r'/tiles/([^/]+)/(\d+)/(\d+)/(\d+)\.png', public=True)
def tile(rq, style, z, x, y):
    """The default map server's tiles (assets/default_map_servers.json): a renderer's stand-in, one plain tile each."""
    z, x, y = int(z), int(x), int(y)
    if z > 19 or x >= 2 ** z or y >= 2 ** z:
        raise Fail(404, 'No such tile')
    return 200, TILE


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def read_body(self):
        if (self.headers.get('Transfer-Encoding') or '').lower() != 'chunked':
            return self.rfile.read(int(self.headers.get('Content-Length') or 0))
        body = b''
        while size := int(self.rfile.readline().split(b';')[0], 16):
            body += self.rfile.read(size)
            self.rfile.readline()
        while self.rfile.readline() not in (b'\r\n', b'\n', b''):
            pass
        return body

    def serve(self):
        url = urlsplit(self.path)
        # HEAD is answered as GET without the body (the settings' map-server check)
        rq = Request('GET' if self.command == 'HEAD' else self.command, url.path, url.query, self.headers, self.read_body())
        try:
            with lock:
                code, out = dispatch(rq)
        except Fail as f:
            code, out = f.code, {'error': f.text}
        except Exception as e:
            traceback.print_exc()
            code, out = 500, {'error': f'{type(e).__name__}: {e}'}
        data = out if isinstance(out, bytes) else b'' if out is None else json.dumps(out).encode()
        self.send_response(code)
        if out is not None:
            self.send_header('Content-Type', 'image/png' if isinstance(out, bytes) else 'application/json; charset=utf-8')
            self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    do_GET = do_HEAD = do_POST = do_PUT = do_PATCH = do_DELETE = serve


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the Xopoz server, state in memory.')
    parser.add_argument('--port', type=int, default=5210)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    print(f'Xopoz stand-in server on http://localhost:{port}', flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
