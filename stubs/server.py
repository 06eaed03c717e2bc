#!/usr/bin/env python3
"""Stand-in server for every host the app talks to (a stand-in for tests and local runs, not the real services).

Python 3 standard library only; reference data in stubs/data/. State lives in memory and every answer is
computed from what the server was sent and what it holds. Hosts, each under its own path:
  /api/v3/...                                     the check-in API (ChekinNewAPI)
  /submissions/v3/integration/submit/<p>/<f>      the HubSpot form submission
  /signature-api/signature                        the old Retrofit signature upload (multipart)
  /refiner/...                                    the survey service: handed to stubs/survey_service.py
  /files/<name>                                   files this server made or kept (PDFs, images)
Usage: python3 stubs/server.py --port 0   (prints "PORT <n>" first, then serves until killed)

Rules (what the app's screens can rely on):
- Auth: POST token/ {email,password} -> {"token"}; the app sends "Authorization: JWT <token>". Refresh
  gives a new token and the old one stays valid. Authenticated paths answer 401 without a valid token.
  A collaborator (type COL) works on its manager's account; users/me has "manager" = the manager's id, or "".
- Errors are 400/404 with a JSON body naming the field: {"name": ["This field is required."]}.
- Reservation: {id, housing: <housing object>, check_in_date "YYYY-MM-DD", check_out_date, guests_count,
  default_leader_full_name, guests: [guest...], registered_guests_count, complete_status COMPLETE|INCOMPLETE
  (complete when registered guests >= guests_count), created_at, ...any other field sent}.
  GET reservations/?page=&page_size=&check_in_date_from=&check_in_date_until=&complete_status= gives
  {"count", "next" (absolute URL or null), "previous", "results"}, sorted by check-in date, 10 a page.
- Guest: {id (int), reservation, name, surname, full_name, police_status NOT_SENT|SENT|RETRIGGERED, ...fields
  sent}. Base64 images sent as front_side_scan / back_side_scan (top level or in "document"), biomatch_doc or
  biomatch_selfie are kept and replaced by their /files/ URL; the signature stays as sent.
- Housing: {id, name, rooms [{id,name,housing}], rooms_quantity, is_contract_enabled, is_stat_registration_enabled,
  ...fields sent}. Contracts: one entry per housing whose is_contract_enabled is true, "file" = PDF URL.
- Custom forms: one per housing, fields from data/custom_form.json. Values: {id, guest_id, form_id, custom_data}.
- Identity checks (biomatch/identification|person|compare): POST -> {"id","status":"NEW"}; each GET counts a
  poll: polls 1-2 answer "PRO", later ones "COM" with a "result". A check never completes when its payload
  holds the text "never_complete" (any case, "-" or " " for "_"; also inside base64 strings); an
  identification so marked makes the person and compare checks that follow it on the account never
  complete too (the next identification starts a new chain).
- Billing is a plain stand-in: a subscription is always created with status "pending_payment", paid false.
"""
import base64, datetime, json, os, re, sys, threading, uuid
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
REQUIRED = 'This field is required.'
A = '/api/v3/'


def load(name):
    with open(os.path.join(DATA, name + '.json'), encoding='utf-8') as f:
        d = json.load(f)
    d.pop('_about', None)
    return d.get('items', d)


COUNTRIES, LOCATIONS, DOC_TYPES, PURPOSES = load('countries'), load('locations'), load('doc_types'), load('purposes')
POLICE, PLANS, FORM_FIELDS = load('police'), load('plans'), load('custom_form')

LOCK = threading.RLock()
S = {k: {} for k in ('users', 'tokens', 'reservations', 'guests', 'housings', 'forms', 'values', 'checks',
                     'files', 'subs', 'signatures', 'never_chain')}
S['seq'], S['hubspot'] = 0, []


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def fail(status, field, message):
    raise ApiError(status, {field: [message]})


def not_found():
    raise ApiError(404, {'detail': 'Not found.'})


def next_id():
    S['seq'] += 1
    return S['seq']


def now():
    return datetime.datetime.now(datetime.timezone.utc).replace(microsecond=0).isoformat()


def as_int(value):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return None


def parse_dt(value, field):
    """Dates come as 2026-12-17, 2026-12-17T00:00:00 or with a trailing space / URL-encoding (already decoded)."""
    try:
        d = datetime.datetime.fromisoformat(str(value).strip().replace(' ', 'T'))
        return d.replace(tzinfo=None)
    except ValueError:
        fail(400, field, 'Enter a valid date/time.')


def require(body, *fields):
    for f in fields:
        if not str(body.get(f) if body.get(f) is not None else '').strip():
            fail(400, f, REQUIRED)


def make_file(name, data, ctype):
    S['files'][name] = (data, ctype)
    return name


def make_pdf(lines):
    """A small real one-page PDF holding the given lines of text."""
    esc = lambda s: str(s).replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    text = ('BT /F1 12 Tf 50 790 Td 18 TL ' + ' '.join('(%s) Tj T*' % esc(l) for l in lines) + ' ET').encode('latin-1', 'replace')
    objs = [b'<< /Type /Catalog /Pages 2 0 R >>', b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
            b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
            b'<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text),
            b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out, offsets = b'%PDF-1.4\n', []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n%s\nendobj\n' % (i, o)
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + b''.join(b'%010d 00000 n \n' % o for o in offsets)
    return out + b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)


def b64_bytes(value):
    """The bytes of a Base64 string (a data: prefix allowed), or None when it is not one."""
    if not isinstance(value, str) or len(value) < 64 or value.startswith('http'):
        return None
    try:
        return base64.b64decode(value.split(',', 1)[-1], validate=False)
    except ValueError:
        return None


def image_type(data):
    return ('png', 'image/png') if data.startswith(b'\x89PNG') else ('jpg', 'image/jpeg') if data.startswith(b'\xff\xd8') \
        else ('bin', 'application/octet-stream')


ROUTES = []


def route(method, pattern, auth=True):
    def deco(f):
        ROUTES.append((method, re.compile(pattern + '$'), auth, f))
        return f
    return deco


# ----------------------------------------------------------------------------------------------- users
def find_user(email):
    email = str(email or '').strip().lower()
    return next((u for u in S['users'].values() if u['email'] == email), None)


def account(user):
    return user['manager'] or user['id']


def public(u):
    out = {k: v for k, v in u.items() if k not in ('password', 'token_seq')}
    out['manager'] = u['manager'] or ''
    return out


def issue_token(u):
    token = uuid.uuid4().hex + uuid.uuid4().hex
    S['tokens'][token] = u['id']
    u['token_seq'] = next_id()
    return token


def token_user(headers):
    parts = (headers.get('Authorization') or '').split()
    return S['users'].get(S['tokens'].get(parts[-1])) if parts else None


@route('POST', A + r'users/register/?', auth=False)
def register(r):
    b = r.body
    require(b, 'email', 'password')
    email = str(b['email']).strip().lower()
    if '@' not in email:
        fail(400, 'email', 'Enter a valid email address.')
    if find_user(email):
        fail(400, 'email', 'A user with this email already exists.')
    kind = b.get('type') or 'MGR'
    if kind not in ('MGR', 'COL'):
        fail(400, 'type', '"%s" is not a valid choice.' % kind)
    manager = None
    if kind == 'COL':  # the manager sent, else the account of the signed-in user who adds the collaborator
        me = token_user(r.headers)
        mgr = S['users'].get(as_int(b.get('manager'))) or (me and S['users'][account(me)])
        if not mgr or mgr['type'] != 'MGR':
            fail(400, 'manager', 'A collaborator needs an existing manager.')
        manager = mgr['id']
    uid = next_id()
    S['users'][uid] = u = {'id': uid, 'email': email, 'password': str(b['password']), 'name': b.get('name') or '',
                           'phone': b.get('phone') or '', 'type': kind, 'manager': manager,
                           'origin': b.get('origin') or 'APP', 'date_joined': now(), 'password_reset_requests': 0}
    return 201, public(u)


@route('POST', A + r'token/', auth=False)
def login(r):
    require(r.body, 'email', 'password')
    u = find_user(r.body['email'])
    if not u:
        fail(400, 'email', 'No account with this email.')
    if u['password'] != str(r.body['password']):
        fail(400, 'password', 'Wrong password.')
    return 200, {'token': issue_token(u)}


@route('POST', A + r'api-token-refresh/', auth=False)
def refresh(r):
    require(r.body, 'token')
    u = S['users'].get(S['tokens'].get(str(r.body['token']).replace('JWT ', '').strip()))
    if not u:
        fail(400, 'token', 'Invalid or unknown token.')
    return 200, {'token': issue_token(u)}


@route('POST', A + r'password/reset/email/', auth=False)
def reset_password(r):
    require(r.body, 'email')
    u = find_user(r.body['email'])
    if not u:
        fail(400, 'email', 'No account with this email.')
    u['password_reset_requests'] += 1
    return 200, {'detail': 'Password reset e-mail has been sent.', 'email': u['email']}


@route('PUT', A + r'users/password/change/', auth=False)
def change_password(r):
    # The app sends this without a token. A valid token, if one comes, names the user; otherwise the user is
    # the one whose password equals old_password and, when several share it, the one that most recently got
    # a token (sign-in or refresh).
    require(r.body, 'old_password', 'new_password')
    u = token_user(r.headers)
    if u is None:
        same = [x for x in S['users'].values() if x['password'] == str(r.body['old_password'])]
        u = max(same, key=lambda x: x.get('token_seq', 0), default=None)
    if u is None or u['password'] != str(r.body['old_password']):
        fail(400, 'old_password', 'Your old password was entered incorrectly.')
    u['password'] = str(r.body['new_password'])
    return 200, {'detail': 'New password has been saved.', 'email': u['email']}


@route('POST', A + r'users/check-existing/', auth=False)
def check_existing(r):
    require(r.body, 'email')
    return 200, {'exists': find_user(r.body['email']) is not None, 'email': str(r.body['email']).strip().lower()}


@route('GET', A + r'users/me/')
def me(r):
    return 200, public(r.user)


@route('POST', A + r'(?P<origin>[\w-]+)/users/(?P<uid>\d+)/sync-user-reservations/')
def sync_reservations(r, origin, uid):
    if int(uid) != r.user['id']:
        raise ApiError(403, {'detail': 'You do not have permission to perform this action.'})
    if origin.lower() != r.user['origin'].lower():
        not_found()
    r.user['last_sync'] = now()
    count = sum(1 for x in S['reservations'].values() if x['account'] == r.acc)
    return 200, {'user': r.user['id'], 'origin': r.user['origin'], 'reservations': count, 'synced_at': r.user['last_sync']}


def collaborators(acc):
    return [public(u) for u in S['users'].values() if u['manager'] == acc]


@route('GET', A + r'users/me/collaborators/')
def list_collaborators(r):
    return 200, collaborators(r.acc)


@route('DELETE', A + r'users/collaborators/(?P<cid>\d+)/')
def delete_collaborator(r, cid):
    u = S['users'].get(int(cid))
    if not u or u['manager'] != r.acc or r.user['type'] != 'MGR':
        not_found()
    del S['users'][u['id']]
    for t in [t for t, uid in S['tokens'].items() if uid == u['id']]:
        del S['tokens'][t]
    return 200, collaborators(r.acc)


# -------------------------------------------------------------------------------------------- housings
def owned(kind, key, r):
    item = S[kind].get(key)
    if not item or item['account'] != r.acc:
        not_found()
    return item


def housing_out(h, fields=None):
    out = {k: v for k, v in h.items() if k != 'account'}
    out['rooms_quantity'] = len(h['rooms'])
    return {k: v for k, v in out.items() if k in fields} if fields else out


def set_housing(h, body):
    rooms = body.pop('rooms', None)
    if rooms is None and 'rooms_quantity' in body and not h['rooms']:
        rooms = ['Room %d' % (i + 1) for i in range(max(0, as_int(body['rooms_quantity']) or 0))]
    h.update({k: v for k, v in body.items() if k not in ('id', 'account', 'rooms_quantity')})
    if rooms is not None:
        h['rooms'] = [{'id': next_id(), 'housing': h['id'],
                       'name': x.get('name') or x.get('number') or '' if isinstance(x, dict) else str(x)} for x in rooms]


@route('GET', A + r'housings/')
def list_housings(r):
    fields = [f for f in r.query.get('field_set', '').split(',') if f]
    return 200, [housing_out(h, fields) for h in S['housings'].values() if h['account'] == r.acc]


@route('POST', A + r'housings/')
def add_housing(r):
    require(r.body, 'name')
    hid = str(uuid.uuid4())
    S['housings'][hid] = h = {'id': hid, 'account': r.acc, 'rooms': [], 'is_contract_enabled': False,
                              'is_stat_registration_enabled': False, 'created_at': now()}
    set_housing(h, dict(r.body))
    return 201, housing_out(h)


@route('PUT|PATCH', A + r'housings/(?P<hid>[\w-]+)/?')
def update_housing(r, hid):
    h = owned('housings', hid, r)
    if 'name' in r.body:
        require(r.body, 'name')
    set_housing(h, dict(r.body))
    return 200, housing_out(h)


@route('GET', A + r'housings/(?P<hid>[\w-]+)/')
def one_housing(r, hid):
    return 200, housing_out(owned('housings', hid, r))


@route('GET', A + r'housings/(?P<hid>[\w-]+)')
def housing_spaces(r, hid):  # the app's getRoomSpaces asks this path without the slash and reads an array
    return 200, owned('housings', hid, r)['rooms']


@route('GET', A + r'rooms/')
def rooms(r):
    h = S['housings'].get(r.query.get('housing'))
    return 200, h['rooms'] if h and h['account'] == r.acc else []


@route('DELETE', A + r'housings/(?P<hid>[\w-]+)/')
def delete_housing(r, hid):
    owned('housings', hid, r)
    del S['housings'][hid]
    for res in [x for x in S['reservations'].values() if x['housing'] == hid]:
        remove_reservation(res)
    return 204, None


@route('GET', A + r'documents/contracts/')
def contracts(r):
    h = S['housings'].get(r.query.get('housing_sample_id'))
    if not h or h['account'] != r.acc or not h.get('is_contract_enabled'):
        return 200, []
    name = make_file('contract-%s.pdf' % h['id'], make_pdf(['Rental contract', 'Property: %s' % h['name'],
                                                               'Made on %s' % now()]), 'application/pdf')
    return 200, [{'id': h['id'], 'housing': h['id'], 'name': name, 'file': r.base + '/files/' + name, 'created_at': now()}]


# ---------------------------------------------------------------------------------------- reservations
def guest_out(g):
    out = dict(g)
    out['full_name'] = ('%s %s' % (g.get('name', ''), g.get('surname', ''))).strip()
    return out


def reservation_guests(res):
    return [g for g in S['guests'].values() if g['reservation'] == res['id']]


def complete_status(res):
    return 'COMPLETE' if len(reservation_guests(res)) >= res['guests_count'] else 'INCOMPLETE'


def reservation_out(res):
    out = {k: v for k, v in res.items() if k != 'account'}
    h = S['housings'].get(res['housing'])
    guests = reservation_guests(res)
    out.update(housing=housing_out(h) if h else None, guests=[guest_out(g) for g in guests],
               registered_guests_count=len(guests), complete_status=complete_status(res))
    return out


def set_reservation(res, body, r):
    body = dict(body)
    if 'housing' in body:
        hid = body['housing'].get('id') if isinstance(body['housing'], dict) else body['housing']
        h = S['housings'].get(str(hid))
        if not h or h['account'] != r.acc:
            fail(400, 'housing', 'Invalid pk "%s" - object does not exist.' % hid)
        body['housing'] = h['id']
    for f in ('check_in_date', 'check_out_date'):
        if body.get(f):
            body[f] = parse_dt(body[f], f).date().isoformat()
    count = body.pop('number_of_guests', body.get('guests_count'))
    if count is not None:
        if (as_int(count) or 0) < 1:
            fail(400, 'guests_count', 'Ensure this value is greater than or equal to 1.')
        body['guests_count'] = as_int(count)
    res.update({k: v for k, v in body.items() if k not in ('id', 'account', 'guests', 'complete_status')})


@route('POST', A + r'reservations/')
def add_reservation(r):
    require(r.body, 'housing', 'check_in_date')
    rid = str(uuid.uuid4())
    res = {'id': rid, 'account': r.acc, 'guests_count': 1, 'default_leader_full_name': '', 'check_out_date': None,
           'created_at': now()}
    set_reservation(res, r.body, r)
    S['reservations'][rid] = res
    return 201, reservation_out(res)


@route('GET', A + r'reservations/')
def reservations_page(r):
    q = r.query
    items = [x for x in S['reservations'].values() if x['account'] == r.acc]
    if q.get('check_in_date_from'):
        since = parse_dt(q['check_in_date_from'], 'check_in_date_from')
        items = [x for x in items if parse_dt(x['check_in_date'], '') >= since]
    if q.get('check_in_date_until'):
        until = parse_dt(q['check_in_date_until'], 'check_in_date_until')
        items = [x for x in items if parse_dt(x['check_in_date'], '') <= until]
    if q.get('complete_status'):
        if q['complete_status'] not in ('COMPLETE', 'INCOMPLETE'):
            fail(400, 'complete_status', 'Select a valid choice.')
        items = [x for x in items if complete_status(x) == q['complete_status']]
    items.sort(key=lambda x: (x['check_in_date'], x['created_at']))
    page, size = as_int(q.get('page') or 1), as_int(q.get('page_size') or 10)
    if not page or page < 1 or not size or size < 1 or (page - 1) * size >= max(len(items), 1):
        raise ApiError(404, {'detail': 'Invalid page.'})
    link = lambda p: r.base + r.path + '?' + urlencode(dict(q, page=p)) if p else None
    return 200, {'count': len(items), 'next': link(page + 1 if page * size < len(items) else 0),
                 'previous': link(page - 1), 'results': [reservation_out(x) for x in items[(page - 1) * size:page * size]]}


@route('GET', A + r'mobi/reservations/')
def all_reservations(r):
    items = sorted((x for x in S['reservations'].values() if x['account'] == r.acc), key=lambda x: x['check_in_date'])
    return 200, [reservation_out(x) for x in items]


@route('GET', A + r'reservations/(?P<rid>[\w-]+)/')
def one_reservation(r, rid):
    return 200, reservation_out(owned('reservations', rid, r))


@route('PATCH|PUT', A + r'reservations/(?P<rid>[\w-]+)/')
def update_reservation(r, rid):
    res = owned('reservations', rid, r)
    set_reservation(res, r.body, r)
    return 200, reservation_out(res)


def remove_reservation(res):
    for g in reservation_guests(res):
        S['guests'].pop(g['id'], None)
        S['values'].pop(g['id'], None)
    del S['reservations'][res['id']]


@route('DELETE', A + r'reservations/(?P<rid>[\w-]+)/')
def delete_reservation(r, rid):
    remove_reservation(owned('reservations', rid, r))
    return 204, None


@route('GET', A + r'reservations/(?P<rid>[\w-]+)/guests/')
def reservation_guest_status(r, rid):
    return 200, [guest_out(g) for g in reservation_guests(owned('reservations', rid, r))]


@route('POST', A + r'reservations/(?P<rid>[\w-]+)/send-to-police/')
def send_all_to_police(r, rid):
    guests = reservation_guests(owned('reservations', rid, r))
    if not guests:
        fail(400, 'guests', 'This reservation has no guests to send.')
    for g in guests:
        g.update(police_status='SENT', police_sent_at=now())
    return 200, {'reservation': rid, 'status': 'SENT', 'sent_guests': [g['id'] for g in guests]}


@route('POST', A + r'reservations/(?P<rid>[\w-]+)/guests/(?P<gid>\d+)/send-to-police/')
def send_one_to_police(r, rid, gid):
    owned('reservations', rid, r)
    g = S['guests'].get(int(gid))
    if not g or g['reservation'] != rid:
        not_found()
    g.update(police_status='SENT', police_sent_at=now())
    return 200, {'reservation': rid, 'guest': g['id'], 'status': 'SENT', 'police_sent_at': g['police_sent_at']}


@route('POST', A + r'reservations/(?P<rid>[\w-]+)/send-checkin-online/')
def send_checkin_online(r, rid):
    res = owned('reservations', rid, r)
    require(r.body, 'email')
    if '@' not in str(r.body['email']):
        fail(400, 'email', 'Enter a valid email address.')
    sent = {'email': r.body['email'], 'language': r.body.get('language') or 'en', 'sent_at': now(),
            'link': '%s/checkin-online/%s/' % (r.base, rid)}
    res.setdefault('online_checkin_sent', []).append(sent)
    return 200, dict(sent, reservation=rid)


# ---------------------------------------------------------------------------------------------- guests
IMAGE_KEYS = ('front_side_scan', 'back_side_scan', 'biomatch_doc', 'biomatch_selfie')


def keep_images(g, holder, r):
    for key in IMAGE_KEYS:
        data = b64_bytes(holder.get(key))
        if data:
            ext, ctype = image_type(data)
            holder[key] = r.base + '/files/' + make_file('guest-%s-%s.%s' % (g['id'], key, ext), data, ctype)


def set_guest(g, body, r):
    body = {k: v for k, v in body.items() if k not in ('id', 'reservation', 'reservation_id', 'full_name', 'police_status')}
    if 'name' in body:
        require(body, 'name')
    g.update(body)
    keep_images(g, g, r)
    if isinstance(g.get('document'), dict):
        keep_images(g, g['document'], r)


@route('POST', A + r'guests/')
def add_guest(r):
    b = dict(r.body)
    rid = b.get('reservation') or b.get('reservation_id')
    if not rid:
        fail(400, 'reservation', REQUIRED)
    require(b, 'name')
    res = S['reservations'].get(str(rid))
    if not res or res['account'] != r.acc:
        fail(400, 'reservation', 'Invalid pk "%s" - object does not exist.' % rid)
    gid = next_id()
    g = {'id': gid, 'reservation': res['id'], 'name': '', 'surname': '', 'police_status': 'NOT_SENT', 'created_at': now()}
    set_guest(g, b, r)
    S['guests'][gid] = g
    return 201, guest_out(g)


def my_guest(r, gid):
    g = S['guests'].get(as_int(gid))
    if not g or S['reservations'][g['reservation']]['account'] != r.acc:
        not_found()
    return g


@route('PATCH|PUT', A + r'guests/(?P<gid>\d+)/')
def update_guest(r, gid):
    g = my_guest(r, gid)
    set_guest(g, r.body, r)
    return 200, guest_out(g)


@route('GET', A + r'guests/(?P<gid>\d+)/')
def one_guest(r, gid):
    return 200, guest_out(my_guest(r, gid))


@route('DELETE', A + r'guests/(?P<gid>\d+)/')
def delete_guest(r, gid):
    g = my_guest(r, gid)
    del S['guests'][g['id']]
    S['values'].pop(g['id'], None)
    return 204, None


@route('GET', A + r'guests/(?P<gid>\d+)/police-part/')
def police_part(r, gid):
    g = my_guest(r, gid)
    res = S['reservations'][g['reservation']]
    h = S['housings'].get(res['housing']) or {}
    name = make_file('part-%s.pdf' % g['id'], make_pdf([
        'Guest registration part', 'Guest: %s' % guest_out(g)['full_name'], 'Property: %s' % h.get('name', ''),
        'Check-in date: %s' % res['check_in_date'], 'Police status: %s' % g['police_status'], 'Made on %s' % now()]),
        'application/pdf')
    return 200, {'guest': g['id'], 'part_file_permalink': r.base + '/files/' + name}


@route('POST', A + r'guests/retrigger/')
def retrigger(r):
    ids = r.body.get('guests')
    if not isinstance(ids, list) or not ids:
        fail(400, 'guests', REQUIRED)
    done = []
    for gid in ids:
        g = S['guests'].get(as_int(gid))
        if g and S['reservations'][g['reservation']]['account'] == r.acc:
            g.update(police_status='RETRIGGERED', retriggered_at=now())
            done.append(g['id'])
    if not done:
        fail(400, 'guests', 'None of these guests exist.')
    return 200, {'retriggered': done, 'not_found': [x for x in ids if as_int(x) not in done]}


# -------------------------------------------------------------------------------------- custom forms
def housing_form_id(hid):
    return S['forms'].setdefault(hid, next_id())


@route('GET', A + r'guest-custom-form/form/')
def custom_forms(r):
    if as_int(r.query.get('user_id')) != r.acc:
        return 200, []
    return 200, [{'id': housing_form_id(h['id']), 'housings': [h['id']], 'id_required': False, 'fields': FORM_FIELDS}
                 for h in S['housings'].values() if h['account'] == r.acc]


@route('POST|PUT', A + r'guest-custom-form-values/(?:(?P<gid>\d+)/)?')
def store_custom_values(r, gid=None):
    b = r.body
    require(b, 'guest_id', 'form_id')
    g = S['guests'].get(as_int(gid or b['guest_id']))
    if not g or S['reservations'][g['reservation']]['account'] != r.acc:
        fail(400, 'guest_id', 'Invalid pk "%s" - object does not exist.' % b['guest_id'])
    if as_int(b['form_id']) not in [fid for hid, fid in S['forms'].items() if S['housings'].get(hid, {}).get('account') == r.acc]:
        fail(400, 'form_id', 'Invalid pk "%s" - object does not exist.' % b['form_id'])
    if not isinstance(b.get('data'), dict):
        fail(400, 'data', REQUIRED)
    old = S['values'].get(g['id'])
    if r.method == 'PUT' and not old:
        not_found()
    S['values'][g['id']] = v = {'id': old['id'] if old else next_id(), 'guest_id': g['id'], 'form_id': as_int(b['form_id']),
                                'custom_data': b['data'], 'updated_at': now()}
    return (200 if old else 201), v


@route('GET', A + r'guest-custom-form/custom-values/(?P<gid>\d+)/')
def custom_values(r, gid):
    v = S['values'].get(my_guest(r, gid)['id'])
    if not v:
        not_found()
    return 200, v


# ------------------------------------------------------------------------------------ reference data
def country(key):
    key = str(key or '').strip().upper()
    return next((c for c in COUNTRIES if c['code'] == key or str(c['id']) == key), None)


@route('GET', A + r'locations/')
def locations(r):
    if not r.query.get('country'):
        return 200, {'count': len(COUNTRIES), 'results': COUNTRIES}
    c = country(r.query['country'])
    if not c:
        fail(400, 'country', 'Unknown country.')
    level = r.query.get('division_level') or '1'
    return 200, [dict(d, id=d['code'], country=c['code'], division_level=as_int(level))
                 for d in LOCATIONS.get(c['code'], {}).get(level, [])]


@route('GET', A + r'doc-types/')
def doc_types(r):
    c, nat = country(r.query.get('country')), country(r.query.get('nationality'))
    if not c:
        fail(400, 'country', 'Unknown country.')

    def allowed(t):
        rule = t.get('nationalities')
        if rule is None:
            return True
        if not nat:
            return False
        if rule == 'EU':
            return nat['eu']
        if isinstance(rule, str) and rule.startswith('not:'):
            return nat['code'] != rule[4:]
        return nat['code'] in rule
    types = DOC_TYPES['default'] + DOC_TYPES.get(c['code'], [])
    return 200, [{'id': t['code'], 'code': t['code'], 'name': t['name']} for t in types if allowed(t)]


@route('GET', A + r'purposes-of-stay/')
def purposes(r):
    c = country(r.query.get('country'))
    if not c:
        fail(400, 'country', 'Unknown country.')
    return 200, PURPOSES['default'] + PURPOSES.get(c['code'], [])


# ------------------------------------------------------------------------------------------- police
def credentials(kind, body, keys):
    require(body, *keys)
    known = [x for x in POLICE[kind] if x[keys[0]] == str(body[keys[0]]).strip()]
    if not known or known[0][keys[1]] != str(body[keys[1]]):
        fail(400, keys[0], 'Unknown credentials.')
    if len(keys) > 2 and known[0][keys[2]] != str(body[keys[2]]):
        fail(400, keys[2], 'Wrong value.')
    return known[0]


@route('POST', A + r'police/es/hostelry-codes/')
def police_es(r):
    return 200, {'hostelry_codes': credentials('es', r.body, ('police_user', 'police_password'))['codes']}


@route('POST', A + r'police/it/hostelry-codes/')
def police_it(r):  # known credentials give their sub-houses, unknown ones an empty list
    try:
        return 200, credentials('it', r.body, ('police_user', 'police_password', 'cert_password'))['subhouses']
    except ApiError:
        return 200, []


@route('POST', A + r'housings/istat_houses/?')
def istat(r):
    known = credentials('istat', r.body, ('istat_user', 'istat_password'))
    if str(r.body.get('istat_type') or '') != known['istat_type']:
        fail(400, 'istat_type', 'Unknown ISTAT portal.')
    return 200, {'istat_type': known['istat_type'], 'houses': known['houses']}


# ---------------------------------------------------------------------------------- identity checks
def marked(value):
    if isinstance(value, dict):
        return any(marked(k) or marked(v) for k, v in value.items())
    if isinstance(value, list):
        return any(marked(v) for v in value)
    if not isinstance(value, str):
        return False
    texts = [value, (b64_bytes(value) or b'').decode('latin-1')]
    return any('never_complete' in t.lower().replace('-', '_').replace(' ', '_') for t in texts)


@route('POST', A + r'biomatch/(?P<kind>identification|person|compare)/')
def post_check(r, kind):
    if not r.body:
        fail(400, 'non_field_errors', 'No data sent.')
    never = marked(r.body)
    if kind == 'identification':
        S['never_chain'][r.acc] = never
    never = never or S['never_chain'].get(r.acc, False)
    cid = next_id()
    fields = {k: v for k, v in r.body.items() if isinstance(v, (str, int, float)) and len(str(v)) < 64}
    S['checks'][cid] = {'id': cid, 'kind': kind, 'account': r.acc, 'never': never, 'polls': 0, 'fields': fields}
    return 201, {'id': cid, 'status': 'NEW', 'created_at': now()}


@route('GET', A + r'biomatch/(?P<kind>identification|person|compare)/(?P<cid>\d+)/')
def get_check(r, kind, cid):
    c = S['checks'].get(int(cid))
    if not c or c['kind'] != kind or c['account'] != r.acc:
        not_found()
    c['polls'] += 1
    if c['never'] or c['polls'] <= 2:
        return 200, {'id': c['id'], 'status': 'PRO', 'polls': c['polls']}
    result = {'identification': {'document_detected': True, 'data': c['fields']},
              'person': {'face_detected': True},
              'compare': {'score': 0.8 + (sum(map(ord, json.dumps(c['fields']))) % 20) / 100.0, 'is_match': True}}[kind]
    return 200, {'id': c['id'], 'status': 'COM', 'polls': c['polls'], 'result': result}


# ------------------------------------------------------------------------------------ plans, billing
@route('GET', A + r'payments/plans/', auth=False)
def plans(r):
    return 200, PLANS


@route('POST', A + r'payments/user/subscriptions/')
def subscribe(r):
    require(r.body, 'plan', 'max_houses')
    plan = next((p for p in PLANS if p['id'] == str(r.body['plan'])), None)
    if not plan:
        fail(400, 'plan', 'Unknown plan.')
    houses = as_int(r.body['max_houses'])
    if not houses or houses < 1 or houses > plan['max_houses']:
        fail(400, 'max_houses', 'Choose between 1 and %d houses.' % plan['max_houses'])
    sid = next_id()
    S['subs'][sid] = s = {'id': sid, 'user': r.user['id'], 'plan': plan['id'], 'max_houses': houses,
                          'amount': round(plan['price_per_house'] * houses, 2), 'currency': plan['currency'],
                          'status': 'pending_payment', 'paid': False, 'created_at': now()}
    return 201, s


@route('GET', A + r'payments/user/subscriptions/')
def subscriptions(r):
    return 200, [s for s in S['subs'].values() if s['user'] == r.user['id']]


# ------------------------------------------------------------------------------- other hosts, files
@route('POST', r'/submissions/v3/integration/submit/(?P<portal>[\w-]+)/(?P<form>[\w-]+)', auth=False)
def hubspot(r, portal, form):
    fields = r.body.get('fields')
    if not isinstance(fields, list) or not all(isinstance(f, dict) and 'name' in f for f in fields):
        raise ApiError(400, {'status': 'error', 'message': 'The request is not valid',
                             'errors': [{'message': 'fields must be a list of name/value pairs', 'errorType': 'INVALID'}]})
    values = {f['name']: f.get('value') for f in fields}
    missing = [n for n in ('email', 'TICKET.subject', 'TICKET.content') if not values.get(n)]
    if missing:
        raise ApiError(400, {'status': 'error', 'message': 'Required fields are missing',
                             'errors': [{'message': 'Required field %s is missing' % n, 'errorType': 'REQUIRED_FIELD'} for n in missing]})
    S['hubspot'].append({'portal': portal, 'form': form, 'received': r.body})
    return 200, {'inlineMessage': 'Thanks for submitting the form.', 'submissionId': len(S['hubspot']),
                 'portalId': portal, 'formId': form, 'received': r.body}


@route('POST', r'/signature-api/signature', auth=False)
def signature(r):
    msg = BytesParser(policy=policy.HTTP).parsebytes(
        b'Content-Type: ' + (r.headers.get('Content-Type') or '').encode() + b'\r\n\r\n' + r.raw)
    parts = list(msg.iter_parts()) if msg.is_multipart() else []
    image = next((p for p in parts if p.get_filename()), None)
    checkin = next((as_int((p.get_payload(decode=True) or b'').decode().strip('" ')) for p in parts
                    if p.get_param('name', header='content-disposition') == 'checkin'), None)
    if image is None:
        fail(400, 'image', 'No file was submitted.')
    if checkin is None:
        fail(400, 'checkin', 'A valid integer is required.')
    data = image.get_payload(decode=True) or b''
    sid = next_id()
    name = make_file('signature-%d.%s' % (sid, image_type(data)[0]), data, image.get_content_type())
    S['signatures'][sid] = s = {'id': sid, 'checkin': checkin, 'image': r.base + '/files/' + name,
                                'image_name': image.get_filename(), 'size': len(data), 'created': now()}
    return 201, s


@route('GET', r'/files/(?P<name>[\w.-]+)', auth=False)
def files(r, name):
    if name not in S['files']:
        not_found()
    return 200, S['files'][name]


# ---------------------------------------------------------------------------------------------- HTTP
class Request:
    pass


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # The app's filters may leave a raw space in the query (e.g. "T00:00:00 "): keep it in the path.
        words = self.raw_requestline.split()
        if len(words) > 3:
            self.raw_requestline = b' '.join([words[0], b'%20'.join(words[1:-1]), words[-1]]) + b'\r\n'
        return super().parse_request()

    def log_message(self, *args):
        pass

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or ''):
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                chunk = self.rfile.read(size + 2)[:size]
                if not size:
                    return out
                out += chunk
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def handle_any(self):
        method = self.headers.get('X-HTTP-Method-Override') or self.command
        raw = self.read_body()
        url = urlsplit(self.path)
        if url.path.startswith('/refiner/'):
            import survey_service  # written beside this file; loaded only when the survey service is asked
            status, value = survey_service.handle(method, self.path, dict(self.headers.items()), raw)
            return self.send(status, value)
        try:
            with LOCK:
                status, value = self.dispatch(method, url, raw)
        except ApiError as e:
            status, value = e.status, e.body
        except Exception as e:  # a fault of this stand-in: say so instead of dropping the connection
            status, value = 500, {'detail': '%s: %s' % (type(e).__name__, e)}
        self.send(status, value)

    def dispatch(self, method, url, raw):
        r = Request()
        r.method, r.path, r.raw, r.headers = method, url.path, raw, self.headers
        r.base = 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        r.query = {k: v.strip() for k, v in parse_qsl(url.query, keep_blank_values=True)}
        text = raw.decode('utf-8', 'replace').strip()
        try:  # parse by body shape: the Italian police codes come form-encoded under a JSON Content-Type
            r.body = json.loads(text) if text[:1] in '{[' and text else \
                dict(parse_qsl(text, keep_blank_values=True)) if '=' in text and 'multipart' not in (self.headers.get('Content-Type') or '') else {}
        except ValueError:
            raise ApiError(400, {'detail': 'JSON parse error.'})
        if not isinstance(r.body, dict):
            r.body = {'items': r.body}
        for methods, pattern, auth, func in ROUTES:
            m = pattern.match(url.path)
            if m and method in methods.split('|'):
                r.user = token_user(self.headers)
                if auth and r.user is None:
                    raise ApiError(401, {'detail': 'Authentication credentials were not provided or are invalid.'})
                r.acc = account(r.user) if r.user else None
                return func(r, **{k: v for k, v in m.groupdict().items() if v is not None})
        not_found()

    def send(self, status, value):
        if isinstance(value, tuple):
            data, ctype = value
        else:
            data, ctype = (b'' if value is None else json.dumps(value).encode()), 'application/json'
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 0
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('PORT %d' % server.server_port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
