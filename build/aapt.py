#!/usr/bin/env python3
"""Compiles res/ and the manifest with aapt into target/resources.ap_ for Robolectric.

R.java stays the app's one R class: every resource under res/ is pinned to the id that R.java
gives it through a public.xml written into a copy of res/, and the ids aapt hands out are checked
against R.java afterwards; a resource that R.java lacks, or any differing id, fails the build.
Usage: aapt.py FRAMEWORK_RES_APK [BUILD_DIR]
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
framework = sys.argv[1]
out = sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target")
r_java = os.path.join(base, "src/main/java/com/garnorex/yz/R.java")

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 16)

res = os.path.join(out, "aapt/res")
shutil.rmtree(os.path.join(out, "aapt"), ignore_errors=True)
shutil.copytree(os.path.join(base, "src/main/res"), res)

defined, new_ids = set(), set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr",
              "bool": "bool", "integer": "integer", "drawable": "drawable"}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind == "values":
            for el in ET.parse(path).getroot():
                t = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
                if t:
                    defined.add((t, el.get("name")))
            continue
        defined.add((kind, name.split(".")[0]))
        if name.endswith(".xml"):
            new_ids.update(re.findall(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()))

new_ids -= {n for t, n in defined if t == "id"}
defined.update(("id", i) for i in new_ids)
unknown = sorted(d for d in defined if d not in ids)
if unknown:
    sys.exit("resources that R.java lacks: %s" % unknown)

with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for t, n in sorted(defined):
        if t == "id" and n in new_ids:
            f.write('  <item type="id" name="%s"/>\n' % n)
        f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n)]))
    f.write("</resources>\n")

apk = os.path.join(out, "resources.ap_")
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
                "-S", res, "-I", framework, "-F", apk, "-J", os.path.join(out, "aapt"), "--output-text-symbols", os.path.join(out, "aapt")],
               check=True)

wrong = []
for line in open(os.path.join(out, "aapt/R.txt"), encoding="utf-8"):
    parts = line.split()
    if parts[0] == "int" and parts[1] != "styleable":
        if ids.get((parts[1], parts[2])) != int(parts[3], 16):
            wrong.append("%s.%s=%s" % (parts[1], parts[2], parts[3]))
if wrong:
    os.remove(apk)
    sys.exit("aapt ids differ from R.java: %s" % wrong)
print("aapt: %d resources pinned to R.java's ids -> %s" % (len(defined), apk))
