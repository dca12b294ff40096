#!/usr/bin/env python3
"""Makes R with Debian's aapt (aapt 1) from src/main/res and the unpacked AARs' res.

aapt 1 predates some attributes and syntax of newer AARs, so their res is copied into
target/aar-res and adjusted there first; the libraries' own files are not changed.
Writes the R classes into target/generated-sources/r and the resource apk target/resources.ap_.
"""
import os, re, shutil, subprocess, sys

APP = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(APP)
AARS = os.path.join(ROOT, "libs", "target", "aar")
TARGET = os.path.join(APP, "target")
OUT = os.path.join(TARGET, "aar-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def api_of(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fix_values(text, macros, fractions):
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    text = re.sub(r"\s*<macro name=[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    text = re.sub(r"@dimen/([\w.]+)", lambda m: "@fraction/" + m.group(1) if m.group(1) in fractions else m.group(0), text)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def fix_xml(text, macros, fractions):
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text).replace('"@id/', '"@+id/')
    text = re.sub(r"@dimen/([\w.]+)", lambda m: "@fraction/" + m.group(1) if m.group(1) in fractions else m.group(0), text)
    return re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)


def main():
    shutil.rmtree(OUT, ignore_errors=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(AARS)):
        src = os.path.join(AARS, name, "res")
        rtxt = os.path.join(AARS, name, "R.txt")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(AARS, name, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append((re.search(r'package="([^"]+)"', manifest).group(1), rtxt))
        if not os.path.isdir(src):
            continue
        macros, fractions = {}, set()
        for folder in os.listdir(src):
            if folder.startswith("values"):
                for f in os.listdir(os.path.join(src, folder)):
                    text = open(os.path.join(src, folder, f), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                        macros[m.group(1)] = m.group(2).strip()
                    fractions.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', text))
        dst = os.path.join(OUT, name, "res")
        for folder in os.listdir(src):
            if api_of(folder) >= 30:
                continue
            os.makedirs(os.path.join(dst, folder))
            for f in os.listdir(os.path.join(src, folder)):
                s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
                if not f.endswith(".xml"):
                    shutil.copy(s, d)
                    continue
                text = open(s, encoding="utf-8").read()
                text = fix_values(text, macros, fractions) if folder.startswith("values") else fix_xml(text, macros, fractions)
                open(d, "w", encoding="utf-8").write(text)
        res_dirs.append(dst)
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK]
    if os.path.isdir(os.path.join(ROOT, "src", "main", "res")):
        cmd += ["-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "--output-text-symbols", TARGET, "-F", os.path.join(TARGET, "resources.ap_")]
    if subprocess.call(cmd):
        sys.exit(1)
    symbols = read_symbols(os.path.join(TARGET, "R.txt"))
    for package, rtxt in packages:
        write_r(gen, package, rtxt, symbols)


def read_symbols(path):
    """(type, name) -> (java type, value) from an R.txt."""
    table = {}
    for line in open(path, encoding="utf-8"):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        table[(rtype, name)] = (kind, value)
    return table


def write_r(gen, package, rtxt, symbols):
    """R of a library: the names its own R.txt lists, with the ids of this app's table."""
    classes = {}
    for line in open(rtxt, encoding="utf-8"):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        kind, value = symbols.get((rtype, name), (kind, value))
        classes.setdefault(rtype, []).append("    public static final %s %s = %s;" % (kind, name, value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, fields in classes.items():
            out.write("  public static final class %s {\n%s\n  }\n" % (rtype, "\n".join(fields)))
        out.write("}\n")


if __name__ == "__main__":
    main()
