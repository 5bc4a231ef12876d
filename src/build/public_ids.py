#!/usr/bin/env python3
"""Build step: pins the committed R.java numbers in the resource table that aapt builds.

usage: public_ids.py APP_RES_COPY AAR_DIR R.java...
Writes APP_RES_COPY/values/public.xml (a <public> for every R.java field whose resource is defined in the app's
or an AAR's res, one pinned entry for every other type present, so that aapt 1 puts no type on id 0x01) and
APP_RES_COPY/values/ids_public.xml (the ids that only '@+id/' makes, which <public> cannot name).
"""
import glob, os, re, sys
import xml.etree.ElementTree as ET

FILE_TYPES = {"anim", "animator", "color", "drawable", "font", "interpolator", "layout", "menu", "mipmap", "raw",
              "transition", "xml"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array",
              "plurals": "plurals", "attr": "attr", "fraction": "fraction", "drawable": "drawable"}


def defined(res_dirs):
    found, plus_ids, value_ids = {}, set(), set()
    for res in res_dirs:
        for d in sorted(glob.glob(os.path.join(res, "*"))):
            kind = os.path.basename(d).split("-")[0]
            for f in sorted(glob.glob(os.path.join(d, "*"))):
                if kind == "values" and f.endswith(".xml"):
                    for el in ET.parse(f).getroot().iter():
                        t = VALUE_TAGS.get(el.tag) or (el.get("type") if el.tag == "item" else None)
                        if t and el.get("name") and not el.get("name").startswith("android:"):
                            found.setdefault(t, set()).add(el.get("name"))
                            if t == "id":
                                value_ids.add(el.get("name"))
                elif kind in FILE_TYPES:
                    found.setdefault(kind, set()).add(os.path.basename(f).split(".")[0])
                    if f.endswith(".xml"):
                        plus_ids.update(re.findall(r'"@\+id/([A-Za-z0-9_.]+)"', open(f, encoding="utf-8").read()))
    found.setdefault("id", set()).update(plus_ids)
    return found, plus_ids - value_ids


def committed(r_files):
    ids = {}
    for path in r_files:
        kind = None
        for line in open(path, encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            kind = m.group(1) if m else kind
            m = re.search(r"static final int (\w+) = (\d+);", line)
            if m and kind != "styleable":
                ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return ids


def main():
    app_res, aar_dir, r_files = sys.argv[1], sys.argv[2], sys.argv[3:]
    found, only_plus = defined([app_res] + sorted(glob.glob(os.path.join(aar_dir, "*", "res"))))
    ids = committed(r_files)
    type_ids = {k: next(iter(v.values())) >> 16 & 0xff for k, v in ids.items()}
    free = [t for t in range(2, 0x30) if t not in type_ids.values()]
    out, declared = [], []
    for kind in sorted(found):
        names = {n.replace(".", "_"): n for n in found[kind]}
        pinned = [(names[f], v) for f, v in sorted(ids.get(kind, {}).items()) if f in names]
        if not pinned:
            tid = type_ids.get(kind) or free.pop(0)
            used = [v & 0xffff for v in ids.get(kind, {}).values()]
            pinned = [(sorted(found[kind])[0], 0x7f000000 | tid << 16 | (max(used) + 1 if used else 0))]
        for name, value in pinned:
            out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
            if kind == "id" and name in only_plus:
                declared.append('    <item type="id" name="%s"/>' % name)
    values = os.path.join(app_res, "values")
    os.makedirs(values, exist_ok=True)
    for name, lines in (("public.xml", out), ("ids_public.xml", declared)):
        with open(os.path.join(values, name), "w", encoding="utf-8") as f:
            f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))


if __name__ == "__main__":
    main()
