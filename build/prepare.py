#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by exec-maven-plugin at generate-sources).

1. Unzips the classes of every AAR in target/aars into target/classes, where kotlinc, javac and
   Surefire see them.
2. Links the app's resources with the AARs' ones with Debian's aapt (v1): R.java for the app and for
   every library package, and the resource APK that Robolectric reads (test_config.properties).
3. Copies src/main/java, less the files listed in build/kept-out.txt, to target/main-sources.
"""
import fnmatch
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
APP_RES = os.path.join(TARGET, "app-res")
R_SOURCES = os.path.join(TARGET, "generated-sources", "r")
RESOURCE_APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FRAMEWORK_API = 29


def unzip_classes(aar, jar_name, data, extracted):
    """Unzips one classes.jar (or libs/*.jar) of an AAR into target/classes."""
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/"):
                continue
            if name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                continue
            extracted.append(name)
            out = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


def rewrite_values(text):
    """aapt v1 reads only part of what aapt2 accepts: plain textual rewrites of the rest."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

    def strip_android_attr(m):
        return '<attr name="%s"/>' % m.group(1)
    text = re.sub(r'<attr\b[^>]*?\bname="(android:[^"]+)"[^>]*?/>', strip_android_attr, text)
    text = re.sub(r'<attr\b[^>]*?\bname="(android:[^"]+)"[^>/]*>.*?</attr>', strip_android_attr, text, flags=re.S)
    return text


def folder_api(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def copy_res(src, dst, macros):
    """Copies one res tree with the rewrites aapt v1 needs."""
    for folder in sorted(os.listdir(src)):
        if folder_api(folder) > FRAMEWORK_API:
            continue
        out_folder = folder.replace("navigation", "xml", 1) if folder.startswith("navigation") else folder
        os.makedirs(os.path.join(dst, out_folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, out_folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = rewrite_values(text)
                text = re.sub(r"\s*<macro[^>]*>.*?</macro>", "", text, flags=re.S)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            text = text.replace("@navigation/", "@xml/")
            for key, value in macros.items():
                text = text.replace("@macro/" + key, value)
            open(out, "w", encoding="utf-8").write(text)


def read_macros(res):
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(path, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    return macros


def prepare_aars():
    """Returns (res folders, packages with resources) of the AARs, unzipping what changed."""
    stamp = os.path.join(AAR_RES, ".stamp")
    aars = sorted(glob.glob(os.path.join(AARS, "*.aar")))
    listing = "\n".join(aars)
    fresh = not (os.path.exists(stamp) and open(stamp).read() == listing)
    if fresh:
        shutil.rmtree(AAR_RES, ignore_errors=True)
        os.makedirs(AAR_RES)
    res_dirs, packages, extracted = [], [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if fresh or not os.path.exists(os.path.join(CLASSES, ".aars")):
                for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                    unzip_classes(aar, jar, z.read(jar), extracted)
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if rtxt.strip():
                packages.append((package, rtxt))
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                dst = os.path.join(AAR_RES, name)
                if fresh:
                    raw = os.path.join(AAR_RES, ".raw", name)
                    for n in names:
                        if n.startswith("res/") and not n.endswith("/"):
                            z.extract(n, raw)
                    copy_res(os.path.join(raw, "res"), dst, read_macros(os.path.join(raw, "res")))
                res_dirs.append(dst)
    if fresh:
        shutil.rmtree(os.path.join(AAR_RES, ".raw"), ignore_errors=True)
        open(stamp, "w").write(listing)
        open(os.path.join(CLASSES, ".aars"), "w").write(listing)
        open(os.path.join(CLASSES, ".aar-files"), "w").write("\n".join(extracted))
    return res_dirs, packages


def remove_stale_classes():
    """Drops the project's classes of an earlier build (the compilers would read them), keeping the AARs'."""
    keep = set(open(os.path.join(CLASSES, ".aar-files")).read().split("\n"))
    keep.update({".aars", ".aar-files"})
    for dirpath, _, files in os.walk(CLASSES):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), CLASSES)
            if rel not in keep:
                os.remove(os.path.join(dirpath, name))


def strip_comments(text):
    text = re.sub(r"\s*/\*\*.*?\*/", "", text, flags=re.S)
    return re.sub(r"\n\s*@Deprecated(?=\n)", "", text)


def trim_library_r(package, rtxt):
    """aapt writes the whole app R into each extra package; keep only the library's own names."""
    path = os.path.join(R_SOURCES, *package.split("."), "R.java")
    if not os.path.exists(path):
        return
    keep = set()
    for line in rtxt.splitlines():
        parts = line.split()
        if len(parts) >= 3:
            keep.add((parts[1], parts[2]))
    out, kind = [], None
    lines = strip_comments(open(path, encoding="utf-8").read()).splitlines()
    i = 0
    while i < len(lines):
        line = lines[i]
        m = re.match(r"\s*public static final class (\w+) \{", line)
        if m:
            kind = m.group(1)
            out.append(line)
            i += 1
            continue
        m = re.match(r"\s*public static final int(\[\])? (\w+)\s*=", line)
        if m and kind:
            # a field runs until the line that ends with ';'
            block = [line]
            while not block[-1].rstrip().endswith(";"):
                i += 1
                block.append(lines[i])
            if (kind, m.group(2)) in keep:
                out.extend(block)
            i += 1
            continue
        out.append(line)
        i += 1
    open(path, "w", encoding="utf-8").write("\n".join(out) + "\n")


def inputs_digest(res_dirs):
    """A digest of what the linking reads, so that an unchanged tree is not linked again."""
    import hashlib
    digest = hashlib.sha1("\n".join(res_dirs).encode())
    for top in [os.path.join(ROOT, "src", "main", "res"), ASSETS, MANIFEST, __file__]:
        paths = [top] if os.path.isfile(top) else sorted(glob.glob(os.path.join(top, "**"), recursive=True))
        for path in paths:
            if os.path.isfile(path):
                digest.update(path.encode())
                digest.update(open(path, "rb").read())
    return digest.hexdigest()


def link_resources(res_dirs, packages):
    stamp = os.path.join(TARGET, "resources.stamp")
    digest = inputs_digest(res_dirs)
    app_package = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
    write_test_config(app_package)
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(RESOURCE_APK):
        return
    shutil.rmtree(APP_RES, ignore_errors=True)
    os.makedirs(APP_RES)
    app_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(app_res):
        copy_res(app_res, APP_RES, {})
    shutil.rmtree(R_SOURCES, ignore_errors=True)
    os.makedirs(R_SOURCES)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-J", R_SOURCES, "-F", RESOURCE_APK, "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    extra = sorted({p for p, _ in packages if p != app_package})
    cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)
    for package, rtxt in packages:
        if package != app_package:
            trim_library_r(package, rtxt)
    app_r = os.path.join(R_SOURCES, *app_package.split("."), "R.java")
    text = strip_comments(open(app_r, encoding="utf-8").read())
    open(app_r, "w", encoding="utf-8").write(text)
    open(stamp, "w").write(digest)


def write_test_config(app_package):
    """Where Robolectric finds the app's manifest, resources and assets."""
    config = os.path.join(CLASSES, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_merged_resources=%s\n" % APP_RES)
        f.write("android_merged_assets=%s\n" % ASSETS)
        f.write("android_resource_apk=%s\n" % RESOURCE_APK)
        f.write("android_custom_package=%s\n" % app_package)


def copy_sources():
    """src/main/java less build/kept-out.txt, copied only where changed."""
    src = os.path.join(ROOT, "src", "main", "java")
    dst = os.path.join(TARGET, "main-sources")
    patterns = []
    for line in open(os.path.join(ROOT, "build", "kept-out.txt")):
        line = line.split("#")[0].strip()
        if line:
            patterns.append(line)
    wanted = set()
    for dirpath, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), src)
            if any(fnmatch.fnmatch(rel, p) for p in patterns):
                continue
            wanted.add(rel)
            out = os.path.join(dst, rel)
            data = open(os.path.join(dirpath, name), "rb").read()
            if not os.path.exists(out) or open(out, "rb").read() != data:
                os.makedirs(os.path.dirname(out), exist_ok=True)
                open(out, "wb").write(data)
    for dirpath, _, files in os.walk(dst):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), dst)
            if rel not in wanted:
                os.remove(os.path.join(dirpath, name))


def main():
    os.makedirs(CLASSES, exist_ok=True)
    if not os.path.exists(os.path.join(CLASSES, ".aar-files")):
        shutil.rmtree(AAR_RES, ignore_errors=True)
    res_dirs, packages = prepare_aars()
    remove_stale_classes()
    link_resources(res_dirs, packages)
    copy_sources()


if __name__ == "__main__":
    main()
