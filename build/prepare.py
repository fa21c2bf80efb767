#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project's root.

Arguments: the local Maven repository, the stand-in server's key store password and address.
1. Puts each AAR's classes.jar and libs/*.jar on the class path (target/classes; Robolectric's own
   test AARs go to target/test-classes); support-library-era jars are jetified first.
2. Links the app's resources with the AARs' resources through Debian's aapt: R.java for the app and
   every library package, and the resource apk that Robolectric loads (with the AARs' assets and
   the app's). aapt cannot read these AARs' res/ as shipped, so copies of them get syntax-only
   rewrites, and the framework symbols newer than Debian's framework-res.apk come from a small
   framework-extension apk.
3. Writes com/android/tools/test_config.properties for Robolectric.
4. Makes the hosts file and key store of the stand-in server (stubs/server).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
M2, PASSWORD, ADDRESS = sys.argv[1], sys.argv[2], sys.argv[3]
ANDROID_ALL = os.path.join(M2, "org/robolectric/android-all/15-robolectric-14663667-2/"
                               "android-all-15-robolectric-14663667-2.jar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
PACKAGE = "com.pelvotix.eddmapspro"
TEST_AARS = ("monitor-", "espresso-idling-resource-")
JETIFY = ("recyclerview-stickyheaders-", "rxbinding-", "library-1.2.4", "rxlifecycle-")


def run(*cmd):
    subprocess.run(cmd, check=True)


def aapt(*args):
    """Runs aapt without its warnings about the framework-extension apk's short type tables."""
    done = subprocess.run(("aapt",) + args, stderr=subprocess.PIPE, text=True)
    sys.stderr.write("".join(l for l in done.stderr.splitlines(True) if not l.startswith("ResourceType W")))
    if done.returncode:
        sys.exit(done.returncode)


def extract(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith("/") and name != "META-INF/MANIFEST.MF":
                z.extract(name, dest)


def unpack_aars():
    """Class path and res/ of every AAR; returns the packages whose R must be generated."""
    aars = os.path.join(T, "aars")
    stamp = os.path.join(T, "aars.stamp")
    packages, res_dirs = [], []
    fresh = not os.path.exists(stamp) or any(
        os.path.getmtime(os.path.join(aars, a)) > os.path.getmtime(stamp) for a in os.listdir(aars))
    jetify_args = []
    for aar in sorted(os.listdir(aars)):
        name = aar[:-4]
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            names = z.namelist()
            r_txt = z.read("R.txt").strip() if "R.txt" in names else b""
            if r_txt:
                manifest = z.read("AndroidManifest.xml").decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            for n in names:
                if n.startswith("assets/") and not n.endswith("/"):
                    z.extract(n, T)
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                res = os.path.join(T, "aar-res", name)
                if fresh:
                    shutil.rmtree(res, ignore_errors=True)
                    for n in names:
                        if n.startswith("res/") and not n.endswith("/"):
                            z.extract(n, res)
                    rewrite_res(os.path.join(res, "res"))
                res_dirs.append(os.path.join(res, "res"))
            if not fresh:
                continue
            dest = os.path.join(T, "test-classes" if name.startswith(TEST_AARS) else "classes")
            jars = os.path.join(T, "aar-jars")
            os.makedirs(jars, exist_ok=True)
            for n in names:
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    jar = os.path.join(jars, name + "-" + os.path.basename(n))
                    with open(jar, "wb") as f:
                        f.write(z.read(n))
                    if name.startswith(JETIFY):
                        jetify_args += [jar, jar[:-4] + "-jetified.jar"]
                    else:
                        extract(jar, dest)
    if jetify_args:
        jetifier = os.path.join(T, "jetifier")
        cp = os.pathsep.join(os.path.join(jetifier, j) for j in sorted(os.listdir(jetifier)))
        run("java", "-cp", cp, os.path.join(ROOT, "build/Jetify.java"), *jetify_args)
        for out in jetify_args[1::2]:
            extract(out, os.path.join(T, "classes"))
    if fresh:
        open(stamp, "w").close()
    return packages, res_dirs


def rewrite_res(res):
    """The syntax-only rewrites that let Debian's aapt read the libraries' resources."""
    macros = {}
    for d in os.listdir(res):
        if d.startswith("values"):
            for f in os.listdir(os.path.join(res, d)):
                text = open(os.path.join(res, d, f), encoding="utf-8").read()
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            old = text
            if d.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
                text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
                text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            else:
                text = text.replace('="@id/', '="@+id/')
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if text != old:
                open(path, "w", encoding="utf-8").write(text)


def framework_extension():
    """A tiny apk of package "android" with the framework symbols newer than framework-res.apk."""
    ext = os.path.join(T, "framework-ext")
    apk = os.path.join(ext, "framework-ext.apk")
    if os.path.exists(apk):
        return apk
    shutil.rmtree(ext, ignore_errors=True)
    os.makedirs(os.path.join(ext, "res/values"))
    out = subprocess.run(["javap", "-constants", "-cp", ANDROID_ALL, "android.R$color", "android.R$attr"],
                         check=True, capture_output=True, text=True).stdout
    ids = dict(re.findall(r"int (\w+) = (\d+);", out))
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], check=True, capture_output=True,
                          text=True).stdout
    known = set(re.findall(r"android:color/(\w+):", dump))
    colors = sorted(n for n in ids if n.startswith("system_") and n not in known)
    values = ['<attr name="lStar" format="float"/>'] + [f'<color name="{c}">#ff808080</color>' for c in colors]
    public = [f'<public type="attr" name="lStar" id="{int(ids["lStar"]):#010x}"/>'] + [
        f'<public type="color" name="{c}" id="{int(ids[c]):#010x}"/>' for c in colors]
    with open(os.path.join(ext, "res/values/values.xml"), "w") as f:
        f.write("<resources>\n" + "\n".join(values + public) + "\n</resources>\n")
    with open(os.path.join(ext, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    aapt("package", "-f", "-x", "-M", os.path.join(ext, "AndroidManifest.xml"),
        "-S", os.path.join(ext, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk


def link(packages, res_dirs):
    gen = os.path.join(T, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", framework_extension(), "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(sorted(set(packages) - {PACKAGE})),
            "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        shutil.copytree(os.path.join(ROOT, "src/main/assets"), os.path.join(T, "assets"), dirs_exist_ok=True)
    if os.path.isdir(os.path.join(T, "assets")):
        cmd += ["-A", os.path.join(T, "assets")]
    aapt(*cmd)


def test_config():
    d = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n"
                f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n"
                f"android_custom_package={PACKAGE}\n")


def key_store():
    """The stand-in's hosts file (its own hosts and every https host the app's code names, on
    the address the tests give) and a key store whose certificate names them all."""
    d = os.path.join(T, "standin")
    os.makedirs(d, exist_ok=True)
    hosts = open(os.path.join(ROOT, "stubs/server/hosts")).read().split()[1:]
    for folder, _, files in os.walk(os.path.join(ROOT, "src/main/java")):
        for f in files:
            for h in re.findall(r'"https://([a-z0-9.-]+)', open(os.path.join(folder, f), encoding="utf-8").read()):
                if h not in hosts:
                    hosts.append(h)
    with open(os.path.join(d, "hosts"), "w") as f:
        f.write(ADDRESS + " " + " ".join(hosts) + "\n")
    store, trust, cert = (os.path.join(d, n) for n in ("keystore.p12", "truststore.p12", "standin.cer"))
    if os.path.exists(trust):
        return
    san = ",".join("dns:" + h for h in hosts)
    common = ["-storetype", "PKCS12", "-storepass", PASSWORD, "-noprompt"]
    run("keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "3650", "-dname", "CN=stand-in server", "-ext", "SAN=" + san,
        "-keystore", store, "-keypass", PASSWORD, *common)
    run("keytool", "-exportcert", "-alias", "standin", "-file", cert, "-keystore", store, *common)
    run("keytool", "-importcert", "-alias", "standin", "-file", cert, "-keystore", trust, *common)


if __name__ == "__main__":
    link(*unpack_aars())
    test_config()
    key_store()
