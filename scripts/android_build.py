#!/usr/bin/env python3
"""Build step that Maven runs through antrun (Maven has no archiver for AARs).

  android_build.py main: unzips every runtime AAR from target/aars into target/aar/<name>/, puts
      its classes.jar and libs/*.jar into target/classes, rewrites the three aapt2-only constructs
      that Debian's aapt1 rejects, then runs aapt once to make every R class and the resource
      table (target/resources.ap_) that Robolectric loads, and writes Robolectric's
      test_config.properties.
  android_build.py test: the same unzipping for the test-only AARs (target/test-aars) into
      target/test-classes.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R is hand-written in src/main/java: aapt makes none for them.
HAND_WRITTEN_R = {"androidx.recyclerview", "androidx.lifecycle.ktx", "com.android.volley"}


def unzip_jars(aar, dest_dir, classes_dir):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest_dir)
    for jar in [os.path.join(dest_dir, "classes.jar")] + glob.glob(os.path.join(dest_dir, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for name in j.namelist():
                    if not name.endswith("/") and name != "META-INF/MANIFEST.MF":
                        j.extract(name, classes_dir)


def fix_resources(res_dir):
    for path in glob.glob(os.path.join(res_dir, "**", "*.xml"), recursive=True):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        if "/values" in path:
            # A format on an android: attr inside declare-styleable is an aapt2-only construct.
            fixed = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", fixed)
            fixed = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", fixed)
        if "/layout" in path:
            fixed = fixed.replace('"@id/', '"@+id/')
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


def manifest_package(manifest):
    with open(manifest, encoding="utf-8") as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def main(kind):
    aars = sorted(glob.glob(os.path.join(TARGET, "aars" if kind == "main" else "test-aars", "*.aar")))
    classes = os.path.join(TARGET, "classes" if kind == "main" else "test-classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.splitext(os.path.basename(aar))[0]
        dest = os.path.join(TARGET, "aar" if kind == "main" else "test-aar", name)
        shutil.rmtree(dest, ignore_errors=True)
        unzip_jars(aar, dest, classes)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_resources(res)
            res_dirs.append(res)
            package = manifest_package(os.path.join(dest, "AndroidManifest.xml"))
            if package and package not in HAND_WRITTEN_R:
                packages.append(package)
    if kind != "main":
        return
    generated = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-J", generated, "--extra-packages", ":".join(packages + ["io.refiner"]), "-F", apk]
    subprocess.run(cmd, check=True)
    config_dir = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, manifest_package(manifest)))


if __name__ == "__main__":
    main(sys.argv[1])
