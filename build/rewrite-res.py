# Rewrites one AAR's res/ folder in place so that Debian's aapt (v1) can link it.
import os
import re
import sys

root = sys.argv[1]
for folder in os.listdir(root):
    values = folder.startswith("values")
    for name in os.listdir(os.path.join(root, folder)):
        if not name.endswith(".xml"):
            continue
        path = os.path.join(root, folder, name)
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if values:
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                          lambda attr: re.sub(r'\s+format="[^"]*"', "", attr.group(0)), text)

            def dedupe(match):
                seen = set()

                def once(attr):
                    key = attr.group(1)
                    if key in seen:
                        return ""
                    seen.add(key)
                    return attr.group(0)

                return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, match.group(0), flags=re.S)

            text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
        else:
            text = text.replace('"@id/', '"@+id/')
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)
