#!/usr/bin/env python3
"""The Android steps of the Maven build (generate-sources), for a machine with no Android SDK:

- unpacks the AARs that dependency:build-classpath listed in target/aars.txt: their classes into
  target/classes (test-only ones into target/aar-test-classes), their res/ into the aapt run;
- runs Debian's aapt on the app's and the libraries' res: R for the app, target/resources.ap_ for
  Robolectric, and an R for each library package, written from its R.txt with the app's final ids;
- writes com/android/tools/test_config.properties, where Robolectric finds the app's resources;
- builds the JNI library serial_port from src/main/jni into target/native.
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, into):
    if not os.path.isdir(into):
        with zipfile.ZipFile(aar) as z:
            z.extractall(into)
        res = os.path.join(into, "res")
        for root, _, files in os.walk(res):
            for name in files:
                path = os.path.join(root, name)
                with open(path, encoding="utf-8", errors="surrogateescape") as f:
                    text = f.read()
                # Forms of newer AARs that aapt rejects
                fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                fixed = fixed.replace('"@id/', '"@+id/')
                if fixed != text:
                    with open(path, "w", encoding="utf-8", errors="surrogateescape") as f:
                        f.write(fixed)


def extract_classes(unpacked, dest):
    jars = [os.path.join(unpacked, "classes.jar")]
    libs = os.path.join(unpacked, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    if info.filename.endswith(".class") and not info.filename.startswith("META-INF"):
                        z.extract(info, dest)


def symbols(path):
    table = {}
    with open(path) as f:
        for line in f:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_library_r(package, lib_symbols, app_symbols, gen):
    by_type = {}
    for (kind, name) in lib_symbols:
        if (kind, name) in app_symbols:
            by_type.setdefault(kind, []).append((name,) + app_symbols[(kind, name)])
    out = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        out.append("  public static final class %s {" % kind)
        for name, java_type, value in sorted(by_type[kind]):
            if java_type == "int[]":
                value = "{ %s }" % value.strip("{} ").strip()
                if value == "{  }":
                    value = "{}"
            out.append("    public static final %s %s = %s;" % (java_type, name, value))
        out.append("  }")
    out.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(out) + "\n")


def main(base):
    target = os.path.join(base, "target")
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "aar-test-classes")
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    with open(os.path.join(target, "aars.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]

    res_dirs, libraries = [], []
    for aar in aars:
        unpacked = os.path.join(target, "aars", os.path.basename(aar)[:-4])
        unpack(aar, unpacked)
        test_only = os.sep + os.path.join("androidx", "test") + os.sep in aar
        extract_classes(unpacked, test_classes if test_only else classes)
        if test_only:
            continue
        if os.path.isdir(os.path.join(unpacked, "res")) and os.listdir(os.path.join(unpacked, "res")):
            res_dirs.append(os.path.join(unpacked, "res"))
        manifest = os.path.join(unpacked, "AndroidManifest.xml")
        r_txt = os.path.join(unpacked, "R.txt")
        if os.path.isfile(manifest) and os.path.isfile(r_txt):
            package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
            libraries.append((package, r_txt))

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", os.path.join(base, "src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        command += ["-A", os.path.join(base, "src/main/assets")]
    command += ["-J", gen,
                "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(command, check=True)

    app_symbols = symbols(os.path.join(target, "R.txt"))
    for package, r_txt in libraries:
        if package != "com.dortarix.scanner":
            write_library_r(package, symbols(r_txt), app_symbols, gen)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(base, "src/main/assets"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=com.dortarix.scanner\n")

    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
        os.path.realpath(subprocess.run(["which", "javac"], capture_output=True, text=True).stdout.strip())))
    native = os.path.join(target, "native")
    os.makedirs(native, exist_ok=True)
    jni = os.path.join(base, "src/main/jni")
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-Wall",
                    "-I", os.path.join(java_home, "include"), "-I", os.path.join(java_home, "include", "linux"),
                    "-o", os.path.join(native, "libserial_port.so")]
                   + [os.path.join(jni, c) for c in sorted(os.listdir(jni)) if c.endswith(".c")], check=True)


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]))
