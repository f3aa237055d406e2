#!/usr/bin/env python3
"""Android part of the Maven build, run at generate-sources.

Usage: android_resources.py BASEDIR TARGET FRAMEWORK_APK APP_PACKAGE CLASSPATH_FILE

- unpacks every aar on the classpath (written by dependency:build-classpath): its classes.jar and libs/*.jar go to
  target/classes (test-only aars to target/test-classes), so javac and Robolectric see them;
- compiles src/main/res with the aars' resources, and src/main/assets, through aapt (v1) into
  target/android/resources.ap_ (the app first, then the aars in classpath order, which lists
  dependents before their dependencies);
- writes the R classes into target/generated-sources/r: every symbol for the app package and
  for de.valvono and de.valvono.sdk, and for each aar package the symbols of its own R.txt.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FULL_R_PACKAGES = ["de.valvono", "de.valvono.sdk"]
TEST_AARS = ("/androidx/test/",)


def unpack(aar, dest):
    stamp = os.path.join(dest, ".stamp")
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    open(stamp, "w").close()


def copy_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, out)


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = []
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return symbols


def write_r(package, symbols, out_dir):
    by_type = {}
    for kind, rtype, name, value in symbols:
        by_type.setdefault(rtype, []).append((kind, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("    public static final class %s {" % rtype)
        for kind, name, value in by_type[rtype]:
            lines.append("        public static final %s %s = %s;" % (kind, name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def add_asset_directories(apk, assets):
    """aapt stores only the asset files; Robolectric lists an asset folder's children only when
    the zip also holds an entry for each folder."""
    with zipfile.ZipFile(apk, "a") as z:
        names = set(z.namelist())
        for root, _, _ in os.walk(assets):
            rel = os.path.relpath(root, assets)
            entry = "assets/" if rel == "." else "assets/" + rel.replace(os.sep, "/") + "/"
            if entry not in names:
                z.writestr(entry, b"")


def main():
    basedir, target, framework, app_package, classpath_file = sys.argv[1:6]
    with open(classpath_file) as f:
        classpath = f.read().strip()
    android = os.path.join(target, "android")
    aars_dir = os.path.join(android, "aars")
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    gen = os.path.join(target, "generated-sources", "r")

    res_dirs = [os.path.join(basedir, "src", "main", "res")]
    libraries = []
    for entry in classpath.split(os.pathsep):
        if not entry.endswith(".aar"):
            continue
        name = os.path.basename(entry)[:-4]
        dest = os.path.join(aars_dir, name)
        unpack(entry, dest)
        out = test_classes if any(t in entry for t in TEST_AARS) else classes
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                copy_classes(jar, out)
        if out is test_classes:
            continue
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        manifest = open(os.path.join(dest, "AndroidManifest.xml")).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        r_txt = os.path.join(dest, "R.txt")
        if os.path.exists(r_txt):
            libraries.append((package, r_txt))

    symbols_dir = os.path.join(android, "symbols")
    java_dir = os.path.join(android, "r-java")
    for d in (symbols_dir, java_dir):
        os.makedirs(d, exist_ok=True)
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(basedir, "src", "main", "AndroidManifest.xml"),
               "-I", framework,
               "-F", os.path.join(android, "resources.ap_"),
               "--output-text-symbols", symbols_dir, "-m", "-J", java_dir]
    assets = os.path.join(basedir, "src", "main", "assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command, check=True)
    if os.path.isdir(assets):
        add_asset_directories(os.path.join(android, "resources.ap_"), assets)

    symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    known = {(rtype, name): (kind, value) for kind, rtype, name, value in symbols}
    shutil.rmtree(gen, ignore_errors=True)
    written = set()
    for package in [app_package] + FULL_R_PACKAGES:
        write_r(package, symbols, gen)
        written.add(package)
    for package, r_txt in libraries:
        if package in written:
            continue
        own = []
        for _, rtype, name, _ in read_symbols(r_txt):
            if (rtype, name) in known:
                kind, value = known[(rtype, name)]
                own.append((kind, rtype, name, value))
        write_r(package, own, gen)
        written.add(package)


if __name__ == "__main__":
    main()
