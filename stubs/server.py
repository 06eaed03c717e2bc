#!/usr/bin/env python3
"""Stand-in server for every host the app talks to: a stand-in for tests and runs, not a real service.

Standard library only, data in stubs/data/, state in memory; every answer is computed from what was sent and
is held. `python3 stubs/server.py --port 0` prints "PORT <n>", then serves /api/v3/ (the check-in API),
/submissions/v3/integration/submit/<portal>/<form> (HubSpot), /signature-api/signature (the old multipart
upload), /refiner/ (handed to stubs/survey_service.py) and /files/<name> (PDFs and images made or kept here).
Tokens: "Authorization: JWT <token>"; a refresh adds a new token. A collaborator works on its manager's
account. Errors: 400/404 with {"<field>": ["<message>"]}. Identity checks: GET polls 1-2 answer status "PRO",
later ones "COM" with a result; a payload holding the text "never_complete" (any case, "-" or " " for "_",
also inside Base64) never completes, nor do the person and compare checks that follow such an
identification on the account. Billing is a plain stand-in: a subscription is always "pending_payment".
"""
import base64, datetime, json, operator, os, re, sys, threading, uuid
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

REQUIRED, A = 'This field is required.', '/api/v3/'


def load(name):
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', name + '.json'), encoding='utf-8') as f:
        d = json.load(f)
    return d.get('items', d)


COUNTRIES, LOCATIONS, DOC_TYPES, PURPOSES = load('countries'), load('locations'), load('doc_types'), load('purposes')
POLICE, PLANS, FORM_FIELDS = load('police'), load('plans'), load('custom_form')
LOCK = threading.RLock()
S = {k: {} for k in 'users tokens reservations guests housings forms values checks files chain'.split()}
S['seq'] = 0


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def fail(status, field, message):
    raise ApiError(status, {field: [message]})


def not_found():
    raise ApiError(404, {'detail': 'Not found.'})


def bad_pk(field, value):
    fail(400, field, 'Invalid pk "%s" - object does not exist.' % value)


def next_id():
    S['seq'] += 1
    return S['seq']


def now():
    return datetime.datetime.now(datetime.timezone.utc).replace(microsecond=0).isoformat()


def as_int(value):
    try:
        return int(str(value).strip())
    except ValueError:
        return None


def parse_dt(value, field):  # 2026-12-17, 2026-12-17T00:00:00, or a space for the T
    try:
        return datetime.datetime.fromisoformat(str(value).strip().replace(' ', 'T')).replace(tzinfo=None)
    except ValueError:
        fail(400, field, 'Enter a valid date/time.')


def require(body, *fields):
    for f in fields:
        if body.get(f) is None or not str(body[f]).strip():
            fail(400, f, REQUIRED)


def keep_file(r, name, data, ctype):
    S['files'][name] = (data, ctype)
    return r.base + '/files/' + name


def make_pdf(lines):
    """A small real one-page PDF holding the given lines."""
    esc = lambda s: str(s).replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    text = ('BT /F1 12 Tf 50 790 Td 18 TL ' + ' '.join('(%s) Tj T*' % esc(l) for l in lines) + ' ET').encode('latin-1', 'replace')
    objs = [b'/Type /Catalog /Pages 2 0 R', b'/Type /Pages /Kids [3 0 R] /Count 1',
            b'/Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >>',
            b'/Length %d >>\nstream\n%s\nendstream' % (len(text), text), b'/Type /Font /Subtype /Type1 /BaseFont /Helvetica']
    out, offsets = b'%PDF-1.4\n', []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n<< %s%s\nendobj\n' % (i, o, b'' if b'stream' in o else b' >>')
    n = len(objs) + 1
    xref = b'xref\n0 %d\n0000000000 65535 f \n' % n + b''.join(b'%010d 00000 n \n' % o for o in offsets)
    return out + xref + b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (n, len(out))


def b64_bytes(value, least=64):  # the bytes of a Base64 string (a data: prefix allowed), or None
    if isinstance(value, str) and len(value) >= least and not value.startswith('http'):
        try:
            return base64.b64decode(value.split(',', 1)[-1])
        except ValueError:
            pass


def image_type(data):
    return 'png' if data.startswith(b'\x89PNG') else 'jpeg' if data.startswith(b'\xff\xd8') else 'octet-stream'


ROUTES = []


def route(method, pattern, auth=True):
    def deco(f):
        ROUTES.append((method.split('|'), re.compile(pattern + '$'), auth, f))
        return f
    return deco


# --- users
def find_user(email):
    return next((u for u in S['users'].values() if u['email'] == str(email or '').strip().lower()), None)


def public(u):
    return dict({k: v for k, v in u.items() if k not in ('password', 'token_seq')}, manager=u['manager'] or '')


def issue_token(u):
    token = uuid.uuid4().hex
    S['tokens'][token], u['token_seq'] = u['id'], next_id()
    return {'token': token}


@route('POST', A + r'users/register/?', auth=False)
def register(r):
    b = r.body
    require(b, 'email', 'password')
    email, kind, manager = str(b['email']).strip().lower(), b.get('type') or 'MGR', None
    if find_user(email):
        fail(400, 'email', 'A user with this email already exists.')
    if kind == 'COL':  # the manager sent, else the account of the signed-in user who adds it
        mgr = S['users'].get(as_int(b.get('manager'))) or (r.user and S['users'][r.acc])
        if not mgr or mgr['type'] != 'MGR':
            fail(400, 'manager', 'A collaborator needs an existing manager.')
        manager = mgr['id']
    uid = next_id()
    S['users'][uid] = u = {'id': uid, 'email': email, 'password': str(b['password']), 'name': b.get('name') or '',
                           'phone': b.get('phone') or '', 'type': kind, 'manager': manager, 'origin': b.get('origin') or 'APP',
                           'password_reset_requests': 0}
    return 201, public(u)


@route('POST', A + r'token/', auth=False)
def login(r):
    require(r.body, 'email', 'password')
    u = find_user(r.body['email'])
    if not u:
        fail(400, 'email', 'No account with this email.')
    if u['password'] != str(r.body['password']):
        fail(400, 'password', 'Wrong password.')
    return 200, issue_token(u)


@route('POST', A + r'api-token-refresh/', auth=False)
def refresh(r):
    require(r.body, 'token')
    u = S['users'].get(S['tokens'].get(str(r.body['token']).replace('JWT ', '').strip()))
    return 200, issue_token(u) if u else fail(400, 'token', 'Invalid or unknown token.')


@route('POST', A + r'password/reset/email/', auth=False)
def reset_password(r):
    require(r.body, 'email')
    u = find_user(r.body['email']) or fail(400, 'email', 'No account with this email.')
    u['password_reset_requests'] += 1
    return 200, {'detail': 'Password reset e-mail has been sent.', 'email': u['email']}


@route('PUT', A + r'users/password/change/', auth=False)
def change_password(r):
    # The app sends no token here. A valid token, if one comes, names the user; else it is the user whose
    # password is old_password and, when several share it, the one that got a token last.
    require(r.body, 'old_password', 'new_password')
    old = str(r.body['old_password'])
    u = r.user or max((x for x in S['users'].values() if x['password'] == old), key=lambda x: x.get('token_seq', 0), default=None)
    if u is None or u['password'] != old:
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
    if int(uid) != r.user['id'] or origin.lower() != r.user['origin'].lower():
        not_found()
    return 200, {'user': r.user['id'], 'reservations': len([x for x in S['reservations'].values() if x['account'] == r.acc])}


@route('GET', A + r'users/me/collaborators/')
def collaborators(r):
    return 200, [public(u) for u in S['users'].values() if u['manager'] == r.acc]


@route('DELETE', A + r'users/collaborators/(?P<cid>\d+)/')
def delete_collaborator(r, cid):
    u = S['users'].get(int(cid))
    if not u or u['manager'] != r.acc or r.user['type'] != 'MGR':
        not_found()
    del S['users'][u['id']]
    return collaborators(r)


# --- housings
def owned(kind, key, r):
    item = S[kind].get(key)
    return item if item and item['account'] == r.acc else not_found()


def housing_out(h, fields=()):
    out = dict({k: v for k, v in h.items() if k != 'account'}, rooms_quantity=len(h['rooms']))
    return {k: v for k, v in out.items() if k in fields} if fields else out


def set_housing(h, body):
    rooms = body.pop('rooms', None)
    h.update({k: v for k, v in body.items() if k not in ('id', 'account', 'rooms_quantity')})
    if rooms is not None:
        h['rooms'] = [{'id': next_id(), 'housing': h['id'], 'name': x.get('name', '') if isinstance(x, dict) else str(x)} for x in rooms]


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


@route('PUT|PATCH|DELETE', A + r'housings/(?P<hid>[\w-]+)/?')
def one_housing(r, hid):
    h = owned('housings', hid, r)
    if r.method == 'DELETE':
        for res in [x for x in S['reservations'].values() if x['housing'] == hid]:
            remove_reservation(res)
        return 204, S['housings'].pop(hid) and None
    if 'name' in r.body:
        require(r.body, 'name')
    set_housing(h, dict(r.body))
    return 200, housing_out(h)


@route('GET', A + r'housings/(?P<hid>[\w-]+)')
def housing_spaces(r, hid):  # getRoomSpaces asks this path without the slash and reads an array: the rooms
    return 200, owned('housings', hid, r)['rooms']


@route('GET', A + r'rooms/')
def rooms(r):
    h = S['housings'].get(r.query.get('housing'))
    return 200, h['rooms'] if h and h['account'] == r.acc else []


@route('GET', A + r'documents/contracts/')
def contracts(r):
    h = S['housings'].get(r.query.get('housing_sample_id'))
    if not h or h['account'] != r.acc or not h.get('is_contract_enabled'):
        return 200, []
    name = 'contract-%s.pdf' % h['id']
    url = keep_file(r, name, make_pdf(['Rental contract', 'Property: %s' % h['name'], 'Made on ' + now()]), 'application/pdf')
    return 200, [{'id': h['id'], 'housing': h['id'], 'name': name, 'file': url}]


# --- reservations
def guest_out(g):
    return dict(g, full_name=' '.join(str(g[k]) for k in ('name', 'surname') if g.get(k)))


def res_guests(res):
    return [g for g in S['guests'].values() if g['reservation'] == res['id']]


def complete_status(res):
    return 'COMPLETE' if len(res_guests(res)) >= res['guests_count'] else 'INCOMPLETE'


def reservation_out(res):
    guests = res_guests(res)
    return dict({k: v for k, v in res.items() if k != 'account'}, housing=housing_out(S['housings'][res['housing']]),
                guests=[guest_out(g) for g in guests], registered_guests_count=len(guests), complete_status=complete_status(res))


def set_reservation(res, body, r):
    body = dict(body)
    if 'housing' in body:
        hid = body['housing'].get('id') if isinstance(body['housing'], dict) else body['housing']
        h = S['housings'].get(str(hid))
        body['housing'] = h['id'] if h and h['account'] == r.acc else bad_pk('housing', hid)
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
    res = {'id': str(uuid.uuid4()), 'account': r.acc, 'guests_count': 1, 'default_leader_full_name': '',
           'check_out_date': None, 'created_at': now()}
    set_reservation(res, r.body, r)
    S['reservations'][res['id']] = res
    return 201, reservation_out(res)


@route('GET', A + r'reservations/')
def reservations_page(r):
    q = r.query
    items = [x for x in S['reservations'].values() if x['account'] == r.acc]
    for key, keep in (('check_in_date_from', operator.ge), ('check_in_date_until', operator.le)):
        if q.get(key):
            bound = parse_dt(q[key], key)
            items = [x for x in items if keep(parse_dt(x['check_in_date'], key), bound)]
    if q.get('complete_status'):
        if q['complete_status'] not in ('COMPLETE', 'INCOMPLETE'):
            fail(400, 'complete_status', 'Select a valid choice.')
        items = [x for x in items if complete_status(x) == q['complete_status']]
    items.sort(key=lambda x: (x['check_in_date'], x['created_at']))
    page, size = as_int(q.get('page') or 1) or 0, as_int(q.get('page_size') or 10) or 0
    if page < 1 or size < 1 or (page - 1) * size >= max(len(items), 1):
        raise ApiError(404, {'detail': 'Invalid page.'})
    link = lambda p: r.base + r.path + '?' + urlencode(dict(q, page=p)) if p else None
    return 200, {'count': len(items), 'next': link(page + 1 if page * size < len(items) else 0),
                 'previous': link(page - 1), 'results': [reservation_out(x) for x in items[(page - 1) * size:page * size]]}


@route('GET', A + r'mobi/reservations/')
def all_reservations(r):
    return 200, [reservation_out(x) for x in sorted(S['reservations'].values(), key=lambda x: x['check_in_date']) if x['account'] == r.acc]


def remove_reservation(res):
    for g in res_guests(res):
        del S['guests'][g['id']]
        S['values'].pop(g['id'], None)
    del S['reservations'][res['id']]


@route('GET|PATCH|PUT|DELETE', A + r'reservations/(?P<rid>[\w-]+)/')
def one_reservation(r, rid):
    res = owned('reservations', rid, r)
    if r.method == 'DELETE':
        return 204, remove_reservation(res)
    if r.method != 'GET':
        set_reservation(res, r.body, r)
    return 200, reservation_out(res)


@route('GET', A + r'reservations/(?P<rid>[\w-]+)/guests/')
def guest_status(r, rid):
    return 200, [guest_out(g) for g in res_guests(owned('reservations', rid, r))]


@route('POST', A + r'reservations/(?P<rid>[\w-]+)/(?:guests/(?P<gid>\d+)/)?send-to-police/')
def send_to_police(r, rid, gid=None):  # one guest, or all of the reservation's
    guests = res_guests(owned('reservations', rid, r))
    if gid:
        guests = [g for g in guests if g['id'] == int(gid)] or not_found()
    elif not guests:
        fail(400, 'guests', 'No guests to send.')
    for g in guests:
        g.update(police_status='SENT', police_sent_at=now())
    return 200, {'reservation': rid, 'status': 'SENT', 'sent_guests': [g['id'] for g in guests]}


@route('POST', A + r'reservations/(?P<rid>[\w-]+)/send-checkin-online/')
def send_checkin_online(r, rid):
    res = owned('reservations', rid, r)
    require(r.body, 'email')
    if '@' not in str(r.body['email']):
        fail(400, 'email', 'Enter a valid email address.')
    res['checkin_online_sent_to'] = r.body['email']
    return 200, {'reservation': rid, 'email': r.body['email'], 'language': r.body.get('language') or 'en', 'sent_at': now()}


# --- guests
def set_guest(g, body, r):
    if 'name' in body:
        require(body, 'name')
    g.update({k: v for k, v in body.items() if k not in ('id', 'reservation', 'reservation_id', 'full_name', 'police_status')})
    for holder in (g, g.get('document')):
        for key in ('front_side_scan', 'back_side_scan', 'biomatch_doc', 'biomatch_selfie'):
            data = b64_bytes(holder.get(key)) if isinstance(holder, dict) else None
            if data:
                ext = image_type(data)
                holder[key] = keep_file(r, 'guest-%s-%s.%s' % (g['id'], key, ext), data, 'image/' + ext)


@route('POST', A + r'guests/')
def add_guest(r):
    rid = r.body.get('reservation') or r.body.get('reservation_id') or fail(400, 'reservation', REQUIRED)
    require(r.body, 'name')
    res = S['reservations'].get(str(rid))
    if not res or res['account'] != r.acc:
        bad_pk('reservation', rid)
    g = {'id': next_id(), 'reservation': res['id'], 'name': '', 'surname': '', 'police_status': 'NOT_SENT', 'created_at': now()}
    set_guest(g, r.body, r)
    S['guests'][g['id']] = g
    return 201, guest_out(g)


def my_guest(r, gid):
    g = S['guests'].get(as_int(gid))
    return g if g and S['reservations'][g['reservation']]['account'] == r.acc else not_found()


@route('PATCH|PUT|DELETE', A + r'guests/(?P<gid>\d+)/')
def one_guest(r, gid):
    g = my_guest(r, gid)
    if r.method == 'DELETE':
        S['values'].pop(g['id'], None)
        return 204, S['guests'].pop(g['id']) and None
    set_guest(g, r.body, r)
    return 200, guest_out(g)


@route('GET', A + r'guests/(?P<gid>\d+)/police-part/')
def police_part(r, gid):
    g = my_guest(r, gid)
    res = S['reservations'][g['reservation']]
    lines = ['Guest registration part', 'Guest: ' + guest_out(g)['full_name'], 'Property: %s' % S['housings'][res['housing']]['name'],
             'Check-in date: ' + res['check_in_date'], 'Police status: ' + g['police_status'], 'Made on ' + now()]
    return 200, {'guest': g['id'], 'part_file_permalink': keep_file(r, 'part-%s.pdf' % g['id'], make_pdf(lines), 'application/pdf')}


@route('POST', A + r'guests/retrigger/')
def retrigger(r):
    guests = [my_guest(r, gid) for gid in r.body.get('guests') or fail(400, 'guests', REQUIRED)]
    for g in guests:
        g.update(police_status='RETRIGGERED', retriggered_at=now())
    return 200, {'retriggered': [g['id'] for g in guests]}


# --- custom forms: one per housing, its fields from data/custom_form.json
@route('GET', A + r'guest-custom-form/form/')
def custom_forms(r):
    return 200, [{'id': S['forms'].setdefault(h['id'], next_id()), 'housings': [h['id']], 'id_required': False, 'fields': FORM_FIELDS}
                 for h in S['housings'].values() if h['account'] == r.acc == as_int(r.query.get('user_id'))]


@route('POST|PUT', A + r'guest-custom-form-values/(?:(?P<gid>\d+)/)?')
def store_custom_values(r, gid=None):
    b = r.body
    require(b, 'guest_id', 'form_id')
    g = my_guest(r, gid or b['guest_id'])
    if as_int(b['form_id']) != S['forms'].get(S['reservations'][g['reservation']]['housing']):
        bad_pk('form_id', b['form_id'])  # not the form of the guest's housing
    old = S['values'].get(g['id'])
    S['values'][g['id']] = v = {'id': old['id'] if old else next_id(), 'guest_id': g['id'], 'form_id': as_int(b['form_id']),
                                'custom_data': b.get('data') or {}, 'updated_at': now()}
    return (200 if old else 201), v


@route('GET', A + r'guest-custom-form/custom-values/(?P<gid>\d+)/')
def custom_values(r, gid):
    return 200, S['values'].get(my_guest(r, gid)['id']) or not_found()


# --- reference data
def country(r, key, required=True):
    c = next((c for c in COUNTRIES if r.query.get(key, '').upper() in (c['code'], str(c['id']))), None)
    return c or (fail(400, key, 'Unknown country.') if required else {'code': '', 'eu': False})


@route('GET', A + r'locations/')
def locations(r):
    if not r.query.get('country'):
        return 200, {'count': len(COUNTRIES), 'results': COUNTRIES}
    c, level = country(r, 'country'), r.query.get('division_level') or '1'
    return 200, [dict(d, id=d['code'], country=c['code'], division_level=int(level)) for d in LOCATIONS.get(c['code'], {}).get(level, [])]


@route('GET', A + r'doc-types/')
def doc_types(r):
    c, nat = country(r, 'country'), country(r, 'nationality', False)

    def allowed(rule):  # data/doc_types.json: no rule, "<code>,<code>", "EU" or "not:<code>"
        if rule is None or rule == 'EU':
            return rule is None or nat['eu']
        return nat['code'] not in ('', rule[4:]) if rule.startswith('not:') else nat['code'] in rule.split(',')
    return 200, [{'id': t['code'], 'code': t['code'], 'name': t['name']}
                 for t in DOC_TYPES['default'] + DOC_TYPES.get(c['code'], []) if allowed(t.get('nationalities'))]


@route('GET', A + r'purposes-of-stay/')
def purposes(r):
    return 200, PURPOSES['default'] + PURPOSES.get(country(r, 'country')['code'], [])


# --- police codes, looked up by the credentials sent (the known ones are in data/police.json)
def credentials(kind, body, keys):
    require(body, *keys)
    known = next((x for x in POLICE[kind] if x[keys[0]] == str(body[keys[0]]).strip()), None)
    for k in keys[1:]:
        if not known or known[k] != str(body[k]):
            fail(400, k if known else keys[0], 'Unknown credentials.')
    return known


@route('POST', A + r'police/es/hostelry-codes/')
def police_es(r):
    return 200, {'hostelry_codes': credentials('es', r.body, ('police_user', 'police_password'))['codes']}


@route('POST', A + r'police/it/hostelry-codes/')
def police_it(r):  # unknown credentials give an empty list
    try:
        return 200, credentials('it', r.body, ('police_user', 'police_password', 'cert_password'))['subhouses']
    except ApiError:
        return 200, []


@route('POST', A + r'housings/istat_houses/?')
def istat(r):
    known = credentials('istat', r.body, ('istat_user', 'istat_password', 'istat_type'))
    return 200, {'istat_type': known['istat_type'], 'houses': known['houses']}


# --- identity checks
def marked(v):
    if isinstance(v, dict):
        return marked(list(v.keys()) + list(v.values()))
    if isinstance(v, list):
        return any(marked(x) for x in v)
    texts = [v, (b64_bytes(v, 4) or b'').decode('latin-1')] if isinstance(v, str) else []
    return any('never_complete' in t.lower().replace('-', '_').replace(' ', '_') for t in texts)


@route('POST', A + r'biomatch/(?P<kind>identification|person|compare)/')
def post_check(r, kind):
    if not r.body:
        fail(400, 'non_field_errors', 'No data sent.')
    if kind == 'identification':
        S['chain'][r.acc] = False
    never = S['chain'][r.acc] = marked(r.body) or S['chain'].get(r.acc, False)
    cid, fields = next_id(), {k: v for k, v in r.body.items() if isinstance(v, (str, int, float)) and len(str(v)) < 64}
    S['checks'][cid] = {'kind': kind, 'account': r.acc, 'never': never, 'polls': 0, 'fields': fields}
    return 201, {'id': cid, 'status': 'NEW', 'created_at': now()}


@route('GET', A + r'biomatch/(?P<kind>identification|person|compare)/(?P<cid>\d+)/')
def get_check(r, kind, cid):
    c = S['checks'].get(int(cid))
    if not c or c['kind'] != kind or c['account'] != r.acc:
        not_found()
    c['polls'] += 1
    if c['never'] or c['polls'] <= 2:
        return 200, {'id': int(cid), 'status': 'PRO', 'polls': c['polls']}
    score = 0.8 + sum(map(ord, json.dumps(c['fields']))) % 20 / 100.0
    result = {'identification': {'document_detected': True, 'data': c['fields']}, 'person': {'face_detected': True},
              'compare': {'score': score, 'is_match': True}}[kind]
    return 200, {'id': int(cid), 'status': 'COM', 'polls': c['polls'], 'result': result}


# --- plans and billing
@route('GET', A + r'payments/plans/', auth=False)
def plans(r):
    return 200, PLANS


@route('POST', A + r'payments/user/subscriptions/')
def subscribe(r):
    require(r.body, 'plan', 'max_houses')
    plan = next((p for p in PLANS if p['id'] == str(r.body['plan'])), None) or fail(400, 'plan', 'Unknown plan.')
    houses = as_int(r.body['max_houses']) or 0
    if houses < 1:
        fail(400, 'max_houses', 'Ensure this value is greater than or equal to 1.')
    return 201, {'id': next_id(), 'user': r.user['id'], 'plan': plan['id'], 'max_houses': houses, 'currency': plan['currency'],
                 'amount': round(plan['price_per_house'] * houses, 2), 'status': 'pending_payment', 'paid': False, 'created_at': now()}


# --- the other hosts, files
@route('POST', r'/submissions/v3/integration/submit/(?P<portal>[\w-]+)/(?P<form>[\w-]+)', auth=False)
def hubspot(r, portal, form):
    values = {f.get('name'): f.get('value') for f in r.body.get('fields') or [] if isinstance(f, dict)}
    for n in ('email', 'TICKET.subject', 'TICKET.content'):
        if not values.get(n):
            raise ApiError(400, {'status': 'error', 'errors': [{'message': 'Required field %s is missing' % n}]})
    return 200, {'inlineMessage': 'Thanks for submitting the form.', 'portalId': portal, 'formId': form, 'received': r.body}


@route('POST', r'/signature-api/signature', auth=False)
def signature(r):
    msg = BytesParser(policy=policy.HTTP).parsebytes(b'Content-Type: %s\r\n\r\n%s' % (r.headers.get('Content-Type', '').encode(), r.raw))
    parts = list(msg.iter_parts()) if msg.is_multipart() else []
    image = next((p for p in parts if p.get_filename()), None) or fail(400, 'image', 'No file was submitted.')
    checkin = next((as_int(p.get_payload(decode=True).decode().strip('" ')) for p in parts
                    if p.get_param('name', header='content-disposition') == 'checkin'), None)
    if checkin is None:
        fail(400, 'checkin', 'A valid integer is required.')
    data, sid = image.get_payload(decode=True) or b'', next_id()
    url = keep_file(r, 'signature-%d.%s' % (sid, image_type(data)), data, 'image/' + image_type(data))
    return 201, {'id': sid, 'checkin': checkin, 'image': url, 'image_name': image.get_filename(), 'size': len(data), 'created': now()}


@route('GET', r'/files/(?P<name>[\w.-]+)', auth=False)
def files(r, name):
    return 200, S['files'].get(name) or not_found()


# --- HTTP
class Request:
    pass


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def handle_any(self):
        method, url = self.headers.get('X-HTTP-Method-Override') or self.command, urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            if url.path.startswith('/refiner/'):
                import survey_service  # beside this file; loaded only when the survey service is asked
                status, value = survey_service.handle(method, self.path, dict(self.headers.items()), raw)
            else:
                with LOCK:
                    status, value = self.dispatch(method, url, raw)
        except ApiError as e:
            status, value = e.status, e.body
        except Exception as e:  # a fault of this stand-in: say so rather than drop the connection
            status, value = 500, {'detail': '%s: %s' % (type(e).__name__, e)}
        data, ctype = value if isinstance(value, tuple) else (b'' if value is None else json.dumps(value).encode(), 'application/json')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any

    def dispatch(self, method, url, raw):
        r = Request()
        r.method, r.path, r.raw, r.headers = method, url.path, raw, self.headers
        r.base = 'http://' + self.headers.get('Host', '127.0.0.1:%d' % self.server.server_port)
        r.query = {k: v.strip() for k, v in parse_qsl(url.query, keep_blank_values=True)}
        text = raw.decode('utf-8', 'replace').strip()
        ctype = self.headers.get('Content-Type') or ''
        try:  # as its Content-Type declares it; a multipart body is read by the route that takes it
            body = dict(parse_qsl(text)) if 'form-urlencoded' in ctype else json.loads(text) if text and 'multipart' not in ctype else {}
        except ValueError:
            raise ApiError(400, {'detail': 'JSON parse error.'})
        r.body = body if isinstance(body, dict) else {'items': body}
        parts = (self.headers.get('Authorization') or '').split()
        r.user = S['users'].get(S['tokens'].get(parts[-1])) if parts else None
        r.acc = r.user and (r.user['manager'] or r.user['id'])
        for methods, pattern, auth, func in ROUTES:
            m = pattern.match(url.path)
            if m and method in methods:
                if auth and not r.user:
                    raise ApiError(401, {'detail': 'Authentication credentials were not provided or are invalid.'})
                return func(r, **{k: v for k, v in m.groupdict().items() if v is not None})
        not_found()


if __name__ == '__main__':
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 0
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('PORT %d' % server.server_port, flush=True)
    server.serve_forever()
