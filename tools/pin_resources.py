#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that src/main/res defines, and every
@+id that a layout names, pinned to its id in the committed R.java (aapt1 pins only what values declare).
Run it after adding or removing a resource; the build then checks aapt's R against the committed one."""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
r_java = open(os.path.join(top, "src/main/java/com/velneza/businesscard/R.java"), encoding="utf-8").read()

ids = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
        ids[(block.group(1), name)] = value

defined, layout_ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, f), encoding="utf-8").read() if f.endswith(".xml") else ""
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            layout_ids.update(re.findall(r'"@\+id/(\w+)"', text))
        elif f not in ("public.xml", "ids.xml"):
            for tag, typ, name in re.findall(r'<(string-array|integer-array|array|item|\w+)\s+(?:type="(\w+)"\s+)?name="(\w+)"', text):
                typ = typ or {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if typ != "item":
                    defined.add((typ, name))
defined.update(("id", name) for name in layout_ids)

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % d for d in missing))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
out += ['    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[(t, n)]) for t, n in sorted(defined)]
open(os.path.join(res, "values/public.xml"), "w").write("\n".join(out + ["</resources>", ""]))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
out += ['    <item type="id" name="%s"/>' % n for n in sorted(layout_ids)]
open(os.path.join(res, "values/ids.xml"), "w").write("\n".join(out + ["</resources>", ""]))
