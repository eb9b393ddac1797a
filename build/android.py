#!/usr/bin/env python3
"""Android part of the Maven build (run by maven-antrun-plugin in generate-sources).

1. Unpacks every AAR's classes.jar and libs/*.jar into target/classes.
2. Copies each AAR's res/ folder, with the text fixes aapt v1 (API 29) needs.
3. Runs aapt over the app's resources and the libraries' into target/resources.ap_ and R.java.
4. Writes an R class for each library package (and com.seltafen.fitness.ui) whose nested
   classes extend the app's, so library code finds its ids.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.getcwd()
aars = sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))
classes = os.path.join(target, 'classes')
lib_res = os.path.join(target, 'lib-res')
r_dir = os.path.join(target, 'generated-sources', 'r')
APP = 'com.seltafen.fitness'


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', name):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(name))


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    return text


def copy_res(zf, dest):
    names = [n for n in zf.namelist() if n.startswith('res/') and not n.endswith('/')]
    macros = {}
    for n in names:
        if n.endswith('.xml') and '/values' in n:
            for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>', zf.read(n).decode('utf-8')):
                macros[m.group(1)] = m.group(2)
    for n in names:
        folder = n.split('/')[1]
        if re.search(r'-v3\d', folder):
            continue
        data = zf.read(n)
        if n.endswith('.xml'):
            text = fix_values(data.decode('utf-8'), macros)
            if folder.startswith('layout'):
                text = text.replace('="@id/', '="@+id/')
            data = text.encode('utf-8')
        out = os.path.join(dest, n)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'wb') as f:
            f.write(data)


stamp = os.path.join(target, 'aars.stamp')
fresh = os.path.exists(stamp) and all(os.path.getmtime(a) <= os.path.getmtime(stamp) for a in aars)
packages = []
res_dirs = []
for aar in aars:
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as zf:
        names = zf.namelist()
        if 'R.txt' in names and zf.read('R.txt').strip():
            manifest = zf.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        dest = os.path.join(lib_res, name)
        if any(n.startswith('res/') and not n.endswith('/') for n in names):
            res_dirs.append(os.path.join(dest, 'res'))
        if fresh:
            continue
        for n in names:
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unpack_jar(zf.read(n))
        shutil.rmtree(dest, ignore_errors=True)
        copy_res(zf, dest)
open(stamp, 'w').close()

shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-I', framework, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

r_java = os.path.join(r_dir, APP.replace('.', '/'), 'R.java')
text = open(r_java).read()
text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
text = re.sub(r'\n\s*\n', '\n', text)
text = text.replace('public static final class', 'public static class')
lstar = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', text)
if lstar and 'ColorStateListItem_android_lStar' not in text:
    text = text.replace('public static class styleable {', 'public static class styleable {\n'
                        '        public static final int ColorStateListItem_android_lStar=%s;' % lstar.group(1))
open(r_java, 'w').write(text)
nested = re.findall(r'public static class (\w+) \{', text)
for pkg in sorted(set(packages + [APP + '.ui']) - {APP}):
    path = os.path.join(r_dir, pkg.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    body = ''.join('    public static class %s extends %s.R.%s {}\n' % (c, APP, c) for c in nested)
    open(path, 'w').write('package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))
