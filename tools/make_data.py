#!/usr/bin/env python3
"""Makes the bundled content (src/main/assets/assets.zip, src/main/assets/lessons.dat), the launcher
icon and the content server stand-in's data folder (stubs/contentserver/data) from the plain text
below and ImageMagick placeholders: one solid shape each, with a word where a button needs one.
Run from the project folder: python3 tools/make_data.py (needs ImageMagick's convert and zip)."""
import os
import shutil
import subprocess
import tempfile

FONT = "DejaVu-Sans-Bold"
FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"
PACKAGE = "com.solmerel.ninjia"
SERIE = "H2D"


def img(path, size, bg, shape=None, fill=None, word=None, ink="white", pointsize=None):
    """A placeholder PNG: a background, one solid shape and an optional word."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    w, h = size
    cmd = ["convert", "-size", f"{w}x{h}", f"xc:{bg}"]
    if shape:
        cmd += ["-fill", fill, "-draw", shape]
    if word:
        cmd += ["-font", FONT, "-fill", ink, "-gravity", "center",
                "-pointsize", str(pointsize or max(8, h // 4)), "-annotate", "+0+0", word]
    subprocess.run(cmd + [path], check=True)


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def zip_dir(folder, out):
    """zip -r lists each folder before its files, as the app's unzip needs."""
    if os.path.exists(out):
        os.remove(out)
    subprocess.run(["zip", "-qrX", os.path.abspath(out), "."], cwd=folder, check=True)


def xor(data, key):
    return bytes(b ^ key[i % len(key)] for i, b in enumerate(data))


# ---------------------------------------------------------------- lists
CATEGORIES = [(1, "Animals", 1), (2, "People", 2)]
# id, name, lessons, lock, order, category, version, status
APPS = [
    (1, "Cats", 6, 0, 1, 1, 1, ""),
    (2, "Dogs", 2, 1, 2, 1, 1, "new"),
    (3, "Faces", 2, 0, 1, 2, 1, "upd"),
    (4, "Hands", 2, 0, 2, 2, 1, ""),
]


def category_list(version, categories):
    rows = "".join(f'  <app id="{i}"><name>{n}</name><order>{o}</order></app>\n' for i, n, o in categories)
    return f'<?xml version="1.0" encoding="utf-8"?>\n<categories>\n  <version>{version}</version>\n{rows}</categories>\n'


def main_list(version, apps):
    rows = ""
    for i, n, les, lock, order, cat, ver, status in apps:
        st = f' status="{status}"' if status else ""
        rows += (f'  <app id="{i}"{st}><name>{n}</name><lessons>{les}</lessons><lock>{lock}</lock>'
                 f'<order>{order}</order><category>{cat}</category><version>{ver}</version></app>\n')
    return f'<?xml version="1.0" encoding="utf-8"?>\n<apps>\n  <version>{version}</version>\n{rows}</apps>\n'


# lesson id, name, steps, rate, lock, order
CAT_LESSONS = [
    (1, "Sitting cat", 3, 1, 0, 2),
    (2, "Sleeping cat", 3, 2, 1, 1),
    (3, "Cat face", 3, 3, 2, 3),
    (4, "Running cat", 3, 4, 3, 4),
    (5, "Kitten", 3, 5, 4, 5),
    (6, "Cat and ball", 3, 2, 5, 6),
]


def lesson_list(version, title, lessons, delete=False, localized=None):
    rows = ""
    for i, n, steps, rate, lock, order in lessons:
        loc = f"<name_US>{localized}</name_US>" if localized and i == 1 else ""
        rows += (f'  <lesson id="{i}"><name>{n}</name>{loc}<steps>{steps}</steps><rate>{rate}</rate>'
                 f'<lock>{lock}</lock><order>{order}</order></lesson>\n')
    d = ' delete="true"' if delete else ""
    return (f'<?xml version="1.0" encoding="utf-8"?>\n<app>\n  <version{d}>{version}</version>\n'
            f'  <name>{title}</name>\n{rows}</app>\n')


STEP_SHAPES = ["circle 160,160 160,60", "rectangle 70,90 250,230", "polygon 160,50 270,260 50,260",
               "ellipse 160,160 120,70 0,360"]


def lesson_folder(folder, lesson_id, steps, colour):
    """icon.png, the icon_ marker and step_00..step_NN pictures."""
    img(f"{folder}/icon.png", (64, 64), "white", "circle 32,32 32,6", colour, str(lesson_id), "black", 22)
    write(f"{folder}/icon_", "")
    for s in range(steps + 1):
        img(f"{folder}/step_{s:02d}.png", (320, 320), "white", STEP_SHAPES[s % len(STEP_SHAPES)], colour,
            f"step {s}", "black", 28)


def strings():
    keys = {
        "app_series": "How to Draw", "app_category": "Drawing lessons", "lessons": "lessons", "steps": "steps",
        "check_network": "Check your network connection", "server_error": "The server can not be reached",
        "dlg_btn_yes": "Yes", "dlg_btn_no": "No", "dlg_btn_rate": "Rate",
        "dlg_buypro_title": "Full version", "dlg_buypro_msg": "This lesson is in the full version",
        "dlg_clear_title": "Clear", "dlg_clear_text": "Remove all your strokes?",
        "dlg_exit_title": "Exit", "dlg_exit_msg": "Exit now, or rate the app first?",
        "dlg_exit_msg_norate": "Exit now?",
        "dlg_poll_title": "Survey", "dlg_poll_msg": "Take a short survey to unlock this lesson?",
        "dlg_video_title": "Video", "dlg_video_msg": "Watch a video to unlock this lesson?",
        "dlg_unlock_title": "Unlock", "dlg_unlock_msg": "Rate the app to unlock all lessons?",
        "dlg_save": "Save picture as", "first_launch": "Preparing the first lessons...",
        "load_complete": "Update loaded", "load_restart": "New lessons are ready. The app restarts now.",
        "load_result_ok": "#APPNAME# is loaded", "load_result_fail": "#APPNAME# could not be loaded",
        "load_start_toast": "Loading started", "load_wait_toast": "Loading, please wait",
        "menu_new": "News", "menu_rate_app": "Rate app",
        "promo_cancel": "Cancel", "promo_install": "OK", "promo_text": "Install this app?",
        "toast_drag": "Move and zoom", "toast_erase": "Eraser", "toast_magnifier": "Zoom reset",
        "toast_opacity": "Picture opacity", "toast_paint": "Paint", "toast_save": "Saved: ",
        "toast_width": "Brush width", "wait_for_update": "Checking for updates, please wait",
        "pick_color": "Pick a colour",
    }
    rows = "".join(f'    <string name="{k}">{v}</string>\n' for k, v in keys.items())
    levels = "".join(f"        <item>{v}</item>\n" for v in ["Very easy", "Easy", "Medium", "Hard", "Expert"])
    return (f'<?xml version="1.0" encoding="utf-8"?>\n<resources>\n{rows}'
            f'    <string-array name="diflevels">\n{levels}    </string-array>\n</resources>\n')


ROW_COLOURS = ["#FFB3BA", "#FFDFBA", "#FFFFBA", "#BAFFC9", "#BAE1FF", "#D7BAFF", "#FFBAF2"]


def colors():
    rows = "".join(f'    <color name="color{i + 1}">{c}</color>\n' for i, c in enumerate(ROW_COLOURS))
    return (f'<?xml version="1.0" encoding="utf-8"?>\n<resources>\n{rows}'
            f'    <color name="liTitle">#202020</color>\n    <color name="liDescr">#505050</color>\n</resources>\n')


DIMENS = """<?xml version="1.0" encoding="utf-8"?>
<resources>
    <dimen name="icosize_main">48dp</dimen>
    <dimen name="icosize_status">32dp</dimen>
    <dimen name="icosize_lock">24dp</dimen>
    <dimen name="icosize_rate">24dp</dimen>
    <dimen name="layout_margin_left">8dp</dimen>
    <dimen name="layout_margin_right">8dp</dimen>
    <dimen name="fontsize_title">18sp</dimen>
    <dimen name="fontsize_descr">14sp</dimen>
</resources>
"""

TOOLS = ["back", "next", "brush", "clear", "colorpick", "edit", "erase", "redu", "save", "share", "trans",
         "undo", "zoom"]
WORDS = {"back": "Prev", "next": "Next", "brush": "Width", "clear": "Clear", "colorpick": "Colour",
         "edit": "Edit", "erase": "Erase", "redu": "Redo", "save": "Save", "share": "Share", "trans": "Fade",
         "undo": "Undo", "zoom": "Zoom", "drag": "Drag", "editor": "Paint"}


def drawables(d):
    for t in TOOLS:
        img(f"{d}/tl_{t}.png", (96, 96), "none", "roundrectangle 2,2 93,93 16,16", "#37474F", WORDS[t], "white", 20)
        img(f"{d}/tl_{t}_on.png", (96, 96), "none", "roundrectangle 2,2 93,93 16,16", "#FF9800", WORDS[t], "black", 20)
    for t in ["drag", "editor"]:
        img(f"{d}/tl_{t}.png", (96, 96), "none", "roundrectangle 2,2 93,93 16,16", "#00796B", WORDS[t], "white", 20)
    img(f"{d}/bg.png", (64, 64), "#F5F5F5")
    img(f"{d}/bg_3.png", (64, 64), "#ECEFF1")
    img(f"{d}/separator.png", (64, 2), "#B0BEC5")
    img(f"{d}/cat_dn.png", (48, 48), "none", "polygon 8,14 40,14 24,36", "#455A64")
    img(f"{d}/cat_up.png", (48, 48), "none", "polygon 8,34 40,34 24,12", "#455A64")
    img(f"{d}/icon_default.png", (64, 64), "none", "rectangle 4,4 59,59", "#9E9E9E")
    img(f"{d}/ico_list_new.png", (48, 48), "none", "circle 24,24 24,2", "#43A047", "new", "white", 14)
    img(f"{d}/ico_list_upd.png", (48, 48), "none", "circle 24,24 24,2", "#1E88E5", "upd", "white", 14)
    img(f"{d}/ico_not_loaded.png", (48, 48), "none", "polygon 24,44 6,20 42,20", "#E53935")
    img(f"{d}/ico_loaded.png", (48, 48), "none", "circle 24,24 24,6", "#43A047")
    img(f"{d}/ico_new.png", (48, 48), "none", "circle 24,24 24,2", "#FB8C00", "N", "white", 24)
    img(f"{d}/ico_menu_rate.png", (48, 48), "none", "polygon 24,2 30,18 46,18 33,28 38,45 24,35 10,45 15,28 2,18 18,18",
        "#FDD835")
    for lock, colour in [("rate", "#FDD835"), ("buy", "#8E24AA"), ("poll", "#00897B"), ("video", "#D81B60")]:
        img(f"{d}/ico_lock_{lock}.png", (48, 48), "none", "roundrectangle 2,2 45,45 8,8", colour, lock, "black", 12)
    for r in range(1, 6):
        img(f"{d}/rate{r}.png", (120, 24), "none", f"rectangle 0,4 {r * 24 - 2},20", "#FB8C00")
    os.makedirs(f"{d}/font", exist_ok=True)
    shutil.copy(FONT_FILE, f"{d}/font/BellGothicStd-Black.otf")


def app_icon(path, colour, letter):
    img(path, (96, 96), "none", "roundrectangle 2,2 93,93 20,20", colour, letter, "white", 48)


APP_COLOURS = {1: "#6D4C41", 2: "#3949AB", 3: "#00897B", 4: "#C0CA33", 5: "#8E24AA"}


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    os.chdir(root)
    img("src/main/res/drawable/ic_launcher.png", (96, 96), "none", "circle 48,48 48,4", "#FF7043", "H2D", "white", 26)

    # ---- assets.zip: lists, icons, category images and the run-time res/ folder
    with tempfile.TemporaryDirectory() as t:
        write(f"{t}/assets/categorylist.xml", category_list(1, CATEGORIES))
        write(f"{t}/assets/maindatalist.xml", main_list(1, APPS))
        for cid, name, _ in CATEGORIES:
            img(f"{t}/assets/category/{SERIE}/cat_{cid:02d}.png", (96, 96), "none", "circle 48,48 48,4",
                ["#5D4037", "#1565C0"][cid - 1], name[0], "white", 44)
        for a in APPS:
            app_icon(f"{t}/assets/app{a[0]:02d}/icon_{SERIE}.png", APP_COLOURS[a[0]], a[1][0])
        write(f"{t}/res/values/strings.xml", strings())
        write(f"{t}/res/values/colors.xml", colors())
        write(f"{t}/res/values/dimens.xml", DIMENS)
        drawables(f"{t}/res/drawable")
        zip_dir(t, "src/main/assets/assets.zip")

    # ---- lessons.dat: the first app's list and lessons, zipped and XOR-ed with the package name
    with tempfile.TemporaryDirectory() as t:
        write(f"{t}/app01/listdata.xml", lesson_list(1, "Cats", CAT_LESSONS, localized="Sitting kitty"))
        for lesson in CAT_LESSONS:
            lesson_folder(f"{t}/app01/lesson{lesson[0]:02d}", lesson[0], lesson[2], APP_COLOURS[1])
        zip_dir(t, f"{t}.zip")
        with open(f"{t}.zip", "rb") as f:
            data = xor(f.read(), PACKAGE.encode())
        os.remove(f"{t}.zip")
        with open("src/main/assets/lessons.dat", "wb") as f:
            f.write(data)

    # ---- the content server stand-in's data: newer lists, apps to download, news, keys, promotion
    srv = "stubs/contentserver/data"
    if os.path.exists(srv):
        shutil.rmtree(srv)
    write(f"{srv}/draw/categorylist.xml", category_list(2, CATEGORIES + [(3, "Birds", 3)]))
    # Cats and Faces have newer versions, Birds is new
    server_apps = [a[:6] + (2 if a[0] in (1, 3) else 1,) for a in APPS]
    write(f"{srv}/draw/maindatalist.xml", main_list(2, [a[:7] + ("",) for a in server_apps] + [(5, "Birds", 2, 0, 1, 3, 1, "")]))
    for cid, colour in [(1, "#4E342E"), (2, "#0D47A1"), (3, "#2E7D32")]:
        img(f"{srv}/draw/category/{SERIE}/cat_{cid:02d}.png", (96, 96), "none", "rectangle 4,4 91,91", colour, str(cid), "white", 44)
    write(f"{srv}/draw/app01/listdata.xml", lesson_list(2, "Cats", CAT_LESSONS, localized="Sitting kitty"))
    app_icon(f"{srv}/draw/app01/icon_{SERIE}.png", APP_COLOURS[1], "C")
    two = [(1, "First lesson", 2, 1, 0, 1), (2, "Second lesson", 2, 2, 0, 2)]
    for app_id, title, version, delete in [(2, "Dogs", 1, False), (3, "Faces", 2, True), (4, "Hands", 1, False), (5, "Birds", 1, False)]:
        write(f"{srv}/draw/app{app_id:02d}/listdata.xml", lesson_list(version, title, two, delete))
        app_icon(f"{srv}/draw/app{app_id:02d}/icon_{SERIE}.png", APP_COLOURS[app_id], title[0])
        for lesson in two:
            # Hands lacks its second lesson's zip: its download fails
            if app_id == 4 and lesson[0] == 2:
                continue
            with tempfile.TemporaryDirectory() as t:
                lesson_folder(t, lesson[0], lesson[2], APP_COLOURS[app_id])
                zip_dir(t, f"{srv}/draw/app{app_id:02d}/lesson{lesson[0]:02d}.zip")
    write(f"{srv}/gnews/index.html", """<html><body><h3>News</h3>
<p><a href="app:com.example.coloring">Try our colouring app</a></p>
<p><a href="http://localhost:8095/news/1">New cat lessons</a></p>
<p><a href="http://localhost:8095/news/5">Birds are here</a></p>
</body></html>
""")
    write(f"{srv}/gkeys/keys.properties", f"{PACKAGE}.admob_banner=ca-app-pub-1111/banner\n{PACKAGE}.admob_inter=ca-app-pub-1111/inter\n")
    write(f"{srv}/gpromo/promo.txt", "com.example.coloring\ncom.example.puzzles\n")
    img(f"{srv}/gpromo/banners/com.example.coloring.png", (320, 480), "#FFF3E0", "roundrectangle 20,20 299,459 30,30",
        "#EF6C00", "Coloring", "white", 40)


if __name__ == "__main__":
    main()
