#!/usr/bin/env python3
"""Packages src/main/res and src/main/assets into target/resources.ap_ with aapt.

Every resource gets the id that the committed com/brasato/froggysnooze/pro/R.java
gives it: the public entries are written here from R.java, for the names that
res holds, into a copy of res under target/ (aapt writes no R.java)."""
import os, re, shutil, subprocess, sys, glob
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
TARGET = os.path.join(ROOT, 'target')
OUT_RES = os.path.join(TARGET, 'res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/brasato/froggysnooze/pro/R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

# type -> {name: id} from R.java
ids = {}
current = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        current = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-fA-F]+);', line)
    if m and current != 'styleable':
        ids.setdefault(current, {})[m.group(1)] = m.group(2)

# names that res holds, per type
held = {}
def hold(rtype, name):
    held.setdefault(rtype, {})[name.replace('.', '_')] = name

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'integer': 'integer', 'bool': 'bool', 'attr': 'attr', 'plurals': 'plurals'}
if os.path.isdir(RES):
    for d in sorted(os.listdir(RES)):
        path = os.path.join(RES, d)
        rtype = d.split('-')[0]
        if rtype == 'values':
            for f in glob.glob(os.path.join(path, '*.xml')):
                for el in ET.parse(f).getroot().iter():
                    name = el.get('name')
                    if name is None:
                        continue
                    if el.tag == 'item' and el.get('type'):
                        hold(el.get('type'), name)
                    elif el.tag in VALUE_TAGS:
                        hold(VALUE_TAGS[el.tag], name)
        else:
            for f in os.listdir(path):
                hold(rtype, f.split('.')[0])

# ids are declared in values, so that layouts' @+id/ and the code's ids all exist
for name in ids.get('id', {}):
    hold('id', name)

shutil.rmtree(OUT_RES, ignore_errors=True)
if os.path.isdir(RES):
    shutil.copytree(RES, OUT_RES)
os.makedirs(os.path.join(OUT_RES, 'values'), exist_ok=True)

unknown = []
with open(os.path.join(OUT_RES, 'values', 'zz_generated_public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        out.write('    <item type="id" name="%s"/>\n' % name)
    for rtype in sorted(held):
        for name in sorted(held[rtype]):
            rid = ids.get(rtype, {}).get(name)
            if rid is None:
                unknown.append('%s/%s' % (rtype, name))
                continue
            # styles are named with dots in XML and with '_' in R
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (rtype, held[rtype][name], rid))
    out.write('</resources>\n')

if unknown:
    sys.exit('resources that R.java does not name: ' + ', '.join(unknown))

assets = os.path.join(ROOT, 'src/main/assets')
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
       '-S', OUT_RES, '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_')]
if os.path.isdir(assets):
    cmd[3:3] = ['-A', assets]
sys.exit(subprocess.call(cmd))
