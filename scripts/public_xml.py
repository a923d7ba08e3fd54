#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from what src/main/res defines.

Every resource that res/ defines is pinned to the id that the committed R.java gives it, so the
compiled code (which inlines R's constants) finds it. Every id a layout or menu declares with
@+id/ and that R.java names goes into ids.xml. Run it after adding or removing a resource.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
r_java = os.path.join(root, "src/main/java/jp/allania/android/R.java")

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;", line)
    if m and kind:
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
value_tags = {"string": "string", "color": "color", "dimen": "dimen", "integer": "integer",
              "style": "style", "string-array": "array", "integer-array": "array", "array": "array",
              "drawable": "drawable", "bool": "bool", "attr": "attr"}
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    base = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        if base == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(file).getroot():
                if el.tag == "declare-styleable":
                    defined.update(("attr", a.get("name")) for a in el)
                    continue
                t = el.tag if el.tag != "item" else el.get("type")
                if t in value_tags:
                    defined.add((value_tags[t], el.get("name")))
        else:
            defined.add((base, name.split(".")[0]))
            if name.endswith(".xml"):
                for m in re.finditer(r'"@\+id/(\w+)"', open(file, encoding="utf-8").read()):
                    layout_ids.add(m.group(1))

public, missing = [], []
for t, n in sorted(defined):
    key = (t, n.replace(".", "_"))
    if key in ids:
        public.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[key]))
    else:
        missing.append("%s/%s" % (t, n))
id_names = sorted(n for n in layout_ids if ("id", n) in ids)
for n in id_names:
    public.append('    <public type="id" name="%s" id="%s"/>' % (n, ids[("id", n)]))

with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.write("".join('    <item type="id" name="%s"/>\n' % n for n in id_names))
    f.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.write("\n".join(public) + "\n</resources>\n")
if missing:
    print("not in R.java (unpinned): " + ", ".join(missing), file=sys.stderr)
