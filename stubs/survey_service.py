"""Stand-in for the survey service that io.refiner calls: server.py hands it every path under /refiner/."""
import json
import os
import secrets

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "survey_forms.json")) as f:
    FORMS = json.load(f)

contacts = {}   # (project, contact_remote_id) -> {"attributes", "locale", "token"}
tokens = {}     # token -> (project, contact_remote_id)
closed = set()  # (project, contact_remote_id, form uuid): completed or dismissed
recorded = []   # every request: {"path", "project", "token", "body"}


def answer(token=None, form=None, message=None):
    data = {"uuid": form["uuid"], "config": form["config"]} if form else None
    return {"component": "form" if form else None, "component_data": data, "message": message,
            "on_screen_delay": form["on_screen_delay"] if form else None,
            "styles": form["styles"] if form else None, "token": token}


def handle(method, path, headers, body_bytes):
    name = path.split("?")[0][len("/refiner/"):].strip("/")
    if method == "GET" and name == "_recorded":
        return 200, recorded
    if method != "POST":
        return 404, {"message": "not found"}
    lower = {k.lower(): v for k, v in headers.items()}
    project = lower.get("x-project-id")
    token = (lower.get("authorization") or "").removeprefix("Bearer ") or None
    body = json.loads(body_bytes or b"{}")
    recorded.append({"path": name, "project": project, "token": token, "body": body})
    contact = (project, body.get("contact_remote_id"))
    if not project or not contact[1]:
        return 400, answer(message="project id and contact_remote_id are required")

    if name == "identify-user":
        known = contacts.setdefault(contact, {"token": secrets.token_hex(16)})
        known.update(attributes=body.get("contact_attributes"), locale=body.get("locale"))
        tokens[known["token"]] = contact
        return 200, answer(token=known["token"])
    if tokens.get(token) != contact:
        return 401, answer(message="unknown token for this contact")

    form = None
    if name == "track-event":
        form = next((f for f in FORMS if f["trigger"].get("event") == body.get("event_name")), None)
    elif name == "track-screen":
        form = next((f for f in FORMS if f["trigger"].get("screen") == body.get("screen_name")), None)
    elif name == "show-form":
        form = next((f for f in FORMS if f["uuid"] == body.get("form_uuid")), None)
        if form is None:
            return 404, answer(token=token, message="no such form")
        if body.get("force_form_view"):
            return 200, answer(token=token, form=form)
    elif name in ("submit-form", "dismiss-form"):
        closed.add(contact + (body.get("form_uuid"),))
    elif name not in ("mark-form-as-shown", "partial-submit-form"):
        return 404, answer(message="not found")
    if form is not None and contact + (form["uuid"],) in closed:
        form = None
    return 200, answer(token=token, form=form)
