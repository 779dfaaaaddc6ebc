#!/usr/bin/env python3
"""Builds the binary resource file "gamelib" from the readable sources src/main/gamelib/*.gl.

Usage: python3 tools/gamelib.py SRC_DIR OUT_FILE

Source format: one resource per `res ID [CHILD ...]` line, then one entry per line,
`KEY TYPE key=value ...` (see the type table below). Output layout (big-endian): the header
(i 0, i 0, s N, i offset[N]), then one bundle per resource id: s n, i offset[n] (relative to
the bundle), and the n entries, each a tag byte and its body, as Bundle.java reads them.
"""
import os
import struct
import sys
import zlib

MIN_RESOURCES = 146

WIDGET_TAGS = (6, 68, 97, 7, 8, 9, 10, 11)
ELEMENT_TAGS = WIDGET_TAGS + (12, 13)
CONTAINER_TAGS = (68, 97, 7, 8)
TAG_NAMES = {1: 'str', 2: 'int', 3: 'pool', 33: 'bytes', 89: 'shorts', -21: 'image',
             37: 'atlas', 4: 'glyph table', 5: 'layout', 6: 'text', 68: 'container',
             97: 'toggle', 7: 'menu', 8: 'list', 9: 'sprite', 10: 'layer', 11: 'rect',
             12: 'group', 13: 'path'}

WIDGET_KEYS = ('x', 'y', 'w', 'h', 'vis')
CONTAINER_KEYS = WIDGET_KEYS + ('ox', 'oy', 'clip', 'face', 'kids')
MENU_KEYS = CONTAINER_KEYS + ('start', 'end', 'owner', 'horiz', 'rev', 'cap', 'items')
SPRITE_KEYS = WIDGET_KEYS + ('frame', 'flags')

# TYPE -> (tag, allowed keys); positional types take one value instead of keys.
TYPES = {
    'str': (1, None), 'int': (2, None), 'pool': (3, None), 'bytes': (33, None),
    'shorts': (89, None),
    'image': (-21, ('w', 'h', 'color', 'trans', 'keep')),
    'atlas': (37, ('image', 'frames')),
    'glyphs': (None, ('src', 'color')),
    'layout': (5, ('metrics', 'kerning')),
    'text': (6, WIDGET_KEYS + ('font', 'text', 'align')),
    'container': (68, CONTAINER_KEYS),
    'toggle': (97, CONTAINER_KEYS + ('owner', 'enabled', 'mode', 'state')),
    'menu': (7, MENU_KEYS),
    'list': (8, MENU_KEYS + ('sel', 'flags')),
    'sprite': (9, SPRITE_KEYS),
    'layer': (10, SPRITE_KEYS + ('atlas', 'index')),
    'rect': (11, WIDGET_KEYS + ('color',)),
    'group': (12, ('time', 'paused', 'rate', 'kids')),
    'path': (13, ('target', 'prop', 'abs', 'keys')),
}

# (TYPE, key) -> tags the referenced entry may have (None: any).
REF_TYPES = {
    'kids': WIDGET_TAGS, 'owner': WIDGET_TAGS, 'start': (97,), 'end': (97,),
    'items': WIDGET_TAGS, 'frame': (-21,), 'atlas': (37,), 'font': (5,), 'text': (1,),
    'metrics': (4,), 'kerning': (37,), 'image': (-21,), 'target': ELEMENT_TAGS,
}


class BuildError(Exception):
    pass


class Ref:
    """A reference: local entry (res None) by index or name, or entry of a child resource."""
    def __init__(self, res, entry, where):
        self.res = res
        self.entry = entry
        self.where = where


class Str:
    def __init__(self, text):
        self.text = text


class Null:
    pass


NULL = Null()


# ---------------------------------------------------------------- byte primitives

def s16(v):
    return struct.pack('>H', v & 0xFFFF)


def i32(v):
    return struct.pack('>I', v & 0xFFFFFFFF)


def b8(v):
    return struct.pack('>B', v & 0xFF)


def crc(data):
    return i32(zlib.crc32(data))


def png_record(width, height, palette, trns, rows, keep):
    """Image record (ImageItem.decode): an indexed PNG without its constant parts."""
    ihdr = struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0)
    raw = b''.join(b'\0' + bytes(row) for row in rows)
    idat = zlib.compress(raw, 9)
    body = ihdr + crc(b'IHDR' + ihdr)
    if trns:
        body += bytes(trns) + crc(b'tRNS' + bytes(trns))
    body += i32(len(idat)) + idat + crc(b'IDAT' + idat)
    plte = b''.join(bytes(c) for c in palette)
    plte += crc(b'PLTE' + plte)
    return (i32(len(body)) + s16(len(palette)) + s16(len(trns)) + b8(keep) + body
            + i32(len(plte)) + plte)


def rgb(v):
    return ((v >> 16) & 255, (v >> 8) & 255, v & 255)


# ---------------------------------------------------------------- tokenizer

def tokenize(text, where):
    """Splits a line into tokens: ('str', s), ('list', [tokens]), ('word', w) and
    ('kv', key, token)."""
    pos = 0
    n = len(text)

    def read_value():
        nonlocal pos
        if pos >= n:
            raise BuildError('%s: value missing at end of line' % where)
        c = text[pos]
        if c == '"':
            pos += 1
            out = []
            while True:
                if pos >= n:
                    raise BuildError('%s: unterminated string' % where)
                c = text[pos]
                if c == '"':
                    pos += 1
                    break
                if c == '\\':
                    if pos + 1 >= n:
                        raise BuildError('%s: bad escape at end of line' % where)
                    e = text[pos + 1]
                    if e == 'n':
                        out.append('\n')
                        pos += 2
                    elif e in '"\\':
                        out.append(e)
                        pos += 2
                    elif e == 'u':
                        hexd = text[pos + 2:pos + 6]
                        try:
                            out.append(chr(int(hexd, 16)))
                        except ValueError:
                            raise BuildError('%s: bad \\u escape "\\u%s"' % (where, hexd))
                        if len(hexd) != 4:
                            raise BuildError('%s: bad \\u escape "\\u%s"' % (where, hexd))
                        pos += 6
                    else:
                        raise BuildError('%s: unknown escape "\\%s"' % (where, e))
                else:
                    out.append(c)
                    pos += 1
            return ('str', ''.join(out))
        if c == '[':
            pos += 1
            items = []
            while True:
                while pos < n and text[pos].isspace():
                    pos += 1
                if pos >= n:
                    raise BuildError('%s: list not closed with "]"' % where)
                if text[pos] == ']':
                    pos += 1
                    break
                items.append(read_value())
            return ('list', items)
        start = pos
        while pos < n and not text[pos].isspace() and text[pos] not in '[]"':
            pos += 1
        if pos == start:
            raise BuildError('%s: unexpected "%s"' % (where, text[pos]))
        return ('word', text[start:pos])

    tokens = []
    while True:
        while pos < n and text[pos].isspace():
            pos += 1
        if pos >= n:
            break
        if text[pos] == '#':
            break
        start = pos
        while pos < n and (text[pos].isalnum() or text[pos] == '_'):
            pos += 1
        if pos > start and pos < n and text[pos] == '=':
            key = text[start:pos]
            pos += 1
            tokens.append(('kv', key, read_value()))
        else:
            pos = start
            tokens.append(read_value())
    return tokens


def parse_int(tok, where, what):
    if tok[0] != 'word':
        raise BuildError('%s: %s: expected a number, got %s' % (where, what, describe(tok)))
    try:
        return int(tok[1], 0)
    except ValueError:
        pass
    try:
        return int(tok[1], 10)      # leading zeros, e.g. 08
    except ValueError:
        raise BuildError('%s: %s: "%s" is not a number' % (where, what, tok[1]))


def describe(tok):
    if tok[0] == 'str':
        return 'a string'
    if tok[0] == 'list':
        return 'a list'
    return '"%s"' % tok[1]


def parse_ref(tok, where, what, allow_string=True):
    """&N, &name, &RES.E, null, or (where allowed) a string."""
    if tok[0] == 'str':
        if not allow_string:
            raise BuildError('%s: %s: expected a reference, got a string' % (where, what))
        return Str(tok[1])
    if tok[0] == 'word' and tok[1] == 'null':
        return NULL
    if tok[0] != 'word' or not tok[1].startswith('&') or len(tok[1]) < 2:
        raise BuildError('%s: %s: expected a reference (&N, &name, &RES.E or null), got %s'
                         % (where, what, describe(tok)))
    body = tok[1][1:]
    if '.' in body:
        r, e = body.split('.', 1)
        try:
            return Ref(int(r), int(e), where)
        except ValueError:
            raise BuildError('%s: %s: bad reference "%s"' % (where, what, tok[1]))
    if body.lstrip('-').isdigit():
        return Ref(None, int(body), where)
    if not is_name(body):
        raise BuildError('%s: %s: bad reference "%s"' % (where, what, tok[1]))
    return Ref(None, body, where)


def is_name(w):
    return (w[0].isalpha() or w[0] == '_') and all(c.isalnum() or c == '_' for c in w)


# ---------------------------------------------------------------- font

def read_font(path, where):
    """font.txt: blocks of `char X` then rows of '#'/'.'. Returns (height, [(code, rows)])."""
    try:
        with open(path, encoding='utf-8') as f:
            lines = f.read().split('\n')
    except OSError as e:
        raise BuildError('%s: cannot read font "%s": %s' % (where, path, e.strerror))
    glyphs = []
    cur = None
    height = None
    name = os.path.basename(path)

    def finish(lineno):
        nonlocal height
        if cur is None:
            return
        code, rows, start = cur
        if not rows:
            raise BuildError('%s:%d: glyph has no rows' % (name, start))
        if height is None:
            height = len(rows)
        elif len(rows) != height:
            raise BuildError('%s:%d: glyph has %d rows, the first glyph has %d'
                             % (name, start, len(rows), height))
        glyphs.append((code, rows, start))

    for lineno, line in enumerate(lines, 1):
        line = line.rstrip('\r')
        if line.startswith('char '):
            finish(lineno)
            arg = line[5:]
            if len(arg) == 1:
                code = ord(arg)
            else:
                arg = arg.strip()
                try:
                    code = int(arg, 0) if arg.lower().startswith('0x') or arg.isdigit() else None
                except ValueError:
                    code = None
                if code is None:
                    if len(arg) == 1:
                        code = ord(arg)
                    else:
                        raise BuildError('%s:%d: bad character "%s" (one character or 0xNN)'
                                         % (name, lineno, arg))
            cur = (code, [], lineno)
        elif line.strip() == '':
            continue
        else:
            if cur is None:
                raise BuildError('%s:%d: row before the first "char" line' % (name, lineno))
            row = line.strip()
            if any(c not in '#.' for c in row):
                raise BuildError('%s:%d: a row may hold only "#" and "."' % (name, lineno))
            if cur[1] and len(row) != len(cur[1][0]):
                raise BuildError('%s:%d: row is %d wide, the glyph\'s first row %d'
                                 % (name, lineno, len(row), len(cur[1][0])))
            cur[1].append(row)
    finish(len(lines))
    if not glyphs:
        raise BuildError('%s: no glyphs in font "%s"' % (where, path))
    seen = {}
    for code, rows, start in glyphs:
        if code in seen:
            raise BuildError('%s:%d: character 0x%X defined again (first at line %d)'
                             % (name, start, code, seen[code]))
        seen[code] = start
    glyphs.sort(key=lambda g: g[0] & 0xFFFF)
    return height, [(code, rows) for code, rows, start in glyphs]


def build_font(path, ink, where):
    """Returns the bodies of the glyph image (-21), its SpriteAtlas (37, ref to KEY filled in
    later) and the GlyphTable (4)."""
    height, glyphs = read_font(path, where)
    total = sum(len(rows[0]) for code, rows in glyphs)
    width = max(total, 1)
    pixels = [[0] * width for _ in range(height)]
    atlas = []
    table = []
    x = 0
    for code, rows in glyphs:
        w = len(rows[0])
        for y, row in enumerate(rows):
            for dx, c in enumerate(row):
                if c == '#':
                    pixels[y][x + dx] = 1
        atlas += [x, 0, w, height, 0, 0, w + 1, height]
        table += [x, 0, w, height, 0, 0, w + 1, code]
        x += w
    image = png_record(width, height, [(0, 0, 0), rgb(ink)], [0], pixels, 0)
    data = [4, height + 2]
    glyph_table = (i32(len(table)) + b''.join(s16(v) for v in table) + i32(0)
                   + i32(len(data)) + bytes(data))
    return image, atlas, glyph_table


# ---------------------------------------------------------------- source model

class Entry:
    def __init__(self, key, type_, args, where):
        self.key = key
        self.type = type_
        self.args = args
        self.where = where
        self.index = None
        self.tag = None


class Resource:
    def __init__(self, ids, children, where):
        self.ids = ids
        self.children = children
        self.where = where
        self.entries = []      # Entry objects in order of appearance
        self.slots = {}        # index -> Entry (or ('glyph', part, Entry) / ('str', text))
        self.names = {}


def parse_file(path, resources, defined):
    name = os.path.basename(path)
    with open(path, encoding='utf-8') as f:
        raw = f.read().split('\n')
    current = None
    lineno = 0
    i = 0
    while i < len(raw):
        start = i + 1
        line = raw[i].rstrip('\r')
        i += 1
        while line.endswith('\\'):
            if i >= len(raw):
                raise BuildError('%s:%d: "\\" continues past the end of the file' % (name, start))
            line = line[:-1] + ' ' + raw[i].rstrip('\r')
            i += 1
        where = '%s:%d' % (name, start)
        stripped = line.strip()
        if not stripped or stripped.startswith('#'):
            continue
        tokens = tokenize(line, where)
        if not tokens:
            continue
        head = tokens[0]
        if head == ('word', 'res'):
            if len(tokens) < 2 or tokens[1][0] != 'word':
                raise BuildError('%s: "res" needs a resource id' % where)
            ids = parse_ids(tokens[1][1], where)
            children = [parse_int(t, where, 'child resource id') for t in tokens[2:]]
            for rid in ids:
                if rid in defined:
                    raise BuildError('%s: resource %d is already defined at %s'
                                     % (where, rid, defined[rid].where))
            current = Resource(ids, children, where)
            for rid in ids:
                defined[rid] = current
            resources.append(current)
            continue
        if current is None:
            raise BuildError('%s: entry before the first "res" line' % where)
        if head[0] != 'word':
            raise BuildError('%s: an entry starts with its key (a number or a name)' % where)
        key = head[1]
        if key.isdigit():
            key = int(key)
        elif not is_name(key):
            raise BuildError('%s: bad entry key "%s" (a number or a name)' % (where, key))
        if len(tokens) < 2 or tokens[1][0] != 'word' or tokens[1][1] not in TYPES:
            got = describe(tokens[1]) if len(tokens) > 1 else 'nothing'
            raise BuildError('%s: unknown entry type %s (one of %s)'
                             % (where, got, ' '.join(sorted(TYPES))))
        current.entries.append(Entry(key, tokens[1][1], tokens[2:], where))


def parse_ids(word, where):
    try:
        if '..' in word:
            a, b = word.split('..', 1)
            a, b = int(a), int(b)
            if b < a:
                raise BuildError('%s: empty resource range "%s"' % (where, word))
            ids = list(range(a, b + 1))
        else:
            ids = [int(word)]
    except ValueError:
        raise BuildError('%s: bad resource id "%s"' % (where, word))
    for rid in ids:
        if rid < 0 or rid > 32767:
            raise BuildError('%s: resource id %d out of range' % (where, rid))
    return ids


def assign_indices(res):
    """Numbered entries keep their key; named ones follow the highest numbered entry."""
    for e in res.entries:
        if isinstance(e.key, int):
            span = 3 if e.type == 'glyphs' else 1
            for k in range(e.key, e.key + span):
                if k in res.slots:
                    raise BuildError('%s: entry %d is already defined at %s'
                                     % (e.where, k, slot_where(res.slots[k])))
                res.slots[k] = e if span == 1 else ('glyph', k - e.key, e)
            e.index = e.key
        elif e.type == 'glyphs':
            raise BuildError('%s: "glyphs" needs a numbered key (it fills KEY..KEY+2)' % e.where)
    nxt = max(res.slots) + 1 if res.slots else 0
    for e in res.entries:
        if not isinstance(e.key, int):
            if e.key in res.names:
                raise BuildError('%s: entry name "%s" is already used at %s'
                                 % (e.where, e.key, res.names[e.key].where))
            res.names[e.key] = e
            e.index = nxt
            res.slots[nxt] = e
            nxt += 1


def slot_where(slot):
    if isinstance(slot, tuple):
        return slot[2].where
    return slot.where


# ---------------------------------------------------------------- encoding

class Encoder:
    def __init__(self, res, src_dir, all_defined):
        self.res = res
        self.src_dir = src_dir
        self.defined = all_defined
        self.anon = {}            # string -> index
        self.next_anon = (max(res.slots) + 1) if res.slots else 0
        self.checks = []          # (Ref, expected tags, what) for cross-resource checks
        self.fonts = {}

    def local_tag(self, index):
        slot = self.res.slots.get(index)
        if slot is None:
            if index in self.anon.values():
                return 1
            return 2 if 0 <= index < max(self.res.slots, default=-1) else None
        if isinstance(slot, tuple):
            return (-21, 37, 4)[slot[1]]
        return TYPES[slot.type][0]

    def ref(self, value, expected, what, where):
        if value is NULL:
            return s16(-1)
        if isinstance(value, Str):
            if expected is not None and 1 not in expected:
                raise BuildError('%s: %s: a string cannot stand here' % (where, what))
            idx = self.anon.get(value.text)
            if idx is None:
                idx = self.next_anon
                self.next_anon += 1
                self.anon[value.text] = idx
            return s16(idx)
        if value.res is None:
            if isinstance(value.entry, str):
                target = self.res.names.get(value.entry)
                if target is None:
                    raise BuildError('%s: %s: no entry named "%s" in this resource'
                                     % (where, what, value.entry))
                idx = target.index
            else:
                idx = value.entry
            tag = self.local_tag(idx)
            if tag is None:
                raise BuildError('%s: %s: entry %d is not defined in this resource'
                                 % (where, what, idx))
            if expected is not None and tag not in expected:
                raise BuildError('%s: %s: entry %d is a %s, expected %s'
                                 % (where, what, idx, TAG_NAMES.get(tag, tag),
                                    ' or '.join(TAG_NAMES[t] for t in expected)))
            return s16(idx)
        if value.res not in self.res.children:
            raise BuildError('%s: %s: resource %d is not in this resource\'s CHILD list (%s)'
                             % (where, what, value.res,
                                ' '.join(map(str, self.res.children)) or 'empty'))
        child = self.res.children.index(value.res)
        self.checks.append((value, expected, what))
        return s16(-2 - child) + s16(value.entry)

    def kv(self, entry):
        allowed = TYPES[entry.type][1]
        out = {}
        for tok in entry.args:
            if tok[0] != 'kv':
                raise BuildError('%s: %s takes key=value pairs, got %s'
                                 % (entry.where, entry.type, describe(tok)))
            key = tok[1]
            if key not in allowed:
                raise BuildError('%s: %s has no key "%s" (keys: %s)'
                                 % (entry.where, entry.type, key, ' '.join(allowed)))
            if key in out:
                raise BuildError('%s: key "%s" given twice' % (entry.where, key))
            out[key] = tok[2]
        return out

    def num(self, kv, key, default, where, lo=None, hi=None):
        if key not in kv:
            return default
        v = parse_int(kv[key], where, key)
        if lo is not None and not lo <= v <= hi:
            raise BuildError('%s: %s=%d out of range %d..%d' % (where, key, v, lo, hi))
        return v

    def color(self, kv, key, default, where):
        if key not in kv:
            return default
        tok = kv[key]
        if tok[0] != 'word' or len(tok[1]) != 6:
            raise BuildError('%s: %s: expected RRGGBB' % (where, key))
        try:
            return int(tok[1], 16)
        except ValueError:
            raise BuildError('%s: %s: "%s" is not RRGGBB' % (where, key, tok[1]))

    def getref(self, kv, key, where, entry_type, required=False):
        if key not in kv:
            if required:
                raise BuildError('%s: %s needs %s=' % (where, entry_type, key))
            return s16(-1)
        value = parse_ref(kv[key], where, key)
        return self.ref(value, REF_TYPES.get(key), key, where)

    def reflist(self, kv, key, where):
        if key not in kv:
            return []
        tok = kv[key]
        if tok[0] != 'list':
            raise BuildError('%s: %s: expected a list [..]' % (where, key))
        return [self.ref(parse_ref(t, where, key), REF_TYPES.get(key), key, where)
                for t in tok[1]]

    def numlist(self, tok, where, what, lo, hi):
        if tok[0] != 'list':
            raise BuildError('%s: %s: expected a list [..]' % (where, what))
        vals = [parse_int(t, where, what) for t in tok[1]]
        for v in vals:
            if not lo <= v <= hi:
                raise BuildError('%s: %s: value %d out of range %d..%d' % (where, what, v, lo, hi))
        return vals

    def state(self, kv, where):
        return (s16(self.num(kv, 'x', 0, where, -32768, 32767))
                + s16(self.num(kv, 'y', 0, where, -32768, 32767))
                + s16(self.num(kv, 'w', 0, where, -32768, 32767))
                + s16(self.num(kv, 'h', 0, where, -32768, 32767))
                + b8(self.num(kv, 'vis', 1, where, 0, 1)))

    def container(self, kv, where):
        kids = self.reflist(kv, 'kids', where)
        return (self.state(kv, where)
                + s16(self.num(kv, 'ox', 0, where, -32768, 32767))
                + s16(self.num(kv, 'oy', 0, where, -32768, 32767))
                + b8(self.num(kv, 'clip', 0, where, 0, 1))
                + b8(self.num(kv, 'face', 0, where, -128, 255))
                + s16(len(kids)) + b''.join(kids))

    def positional(self, entry):
        if len(entry.args) != 1 or entry.args[0][0] == 'kv':
            raise BuildError('%s: %s takes one value' % (entry.where, entry.type))
        return entry.args[0]

    def encode(self, entry):
        """Returns the body of one entry (without its tag byte)."""
        t = entry.type
        w = entry.where
        if t == 'str':
            tok = self.positional(entry)
            if tok[0] != 'str':
                raise BuildError('%s: str takes a quoted string' % w)
            return nts(tok[1])
        if t == 'int':
            v = parse_int(self.positional(entry), w, 'int')
            if not -2**31 <= v < 2**32:
                raise BuildError('%s: int %d out of range' % (w, v))
            return i32(v)
        if t == 'pool':
            vals = self.numlist(self.positional(entry), w, 'pool', -2**31, 2**32 - 1)
            return i32(len(vals)) + b''.join(i32(v) for v in vals)
        if t == 'bytes':
            vals = self.numlist(self.positional(entry), w, 'bytes', -128, 255)
            return i32(len(vals)) + b''.join(b8(v) for v in vals)
        if t == 'shorts':
            vals = self.numlist(self.positional(entry), w, 'shorts', -32768, 65535)
            return shorts(vals)
        kv = self.kv(entry)
        if t == 'image':
            width = self.num(kv, 'w', 0, w, 1, 0x7FFFFFFF) if 'w' in kv else None
            height = self.num(kv, 'h', 0, w, 1, 0x7FFFFFFF) if 'h' in kv else None
            if width is None or height is None:
                raise BuildError('%s: image needs w= and h= (at least 1)' % w)
            color = self.color(kv, 'color', 0x808080, w)
            trans = self.num(kv, 'trans', 0, w, 0, 1)
            keep = self.num(kv, 'keep', 0, w, 0, 1)
            rows = [[0] * width for _ in range(height)]
            return png_record(width, height, [rgb(color)], [0] if trans else [], rows, keep)
        if t == 'atlas':
            frames = self.numlist(kv['frames'], w, 'frames', -32768, 32767) if 'frames' in kv else []
            if len(frames) % 8:
                raise BuildError('%s: atlas frames: %d values, not a multiple of 8'
                                 % (w, len(frames)))
            return self.getref(kv, 'image', w, t, True) + shorts(frames)
        if t == 'layout':
            return self.getref(kv, 'metrics', w, t, True) + self.getref(kv, 'kerning', w, t, True)
        if t == 'text':
            return (self.state(kv, w) + self.getref(kv, 'font', w, t, True)
                    + self.getref(kv, 'text', w, t) + b8(self.num(kv, 'align', 0, w, 0, 2)))
        if t == 'container':
            return self.container(kv, w)
        if t == 'toggle':
            return (self.container(kv, w) + self.getref(kv, 'owner', w, t)
                    + b8(self.num(kv, 'enabled', 1, w, 0, 1))
                    + b8(self.num(kv, 'mode', 0, w, -128, 255))
                    + s16(self.num(kv, 'state', 0, w, -32768, 65535)))
        if t in ('menu', 'list'):
            items_tok = kv.get('items', ('list', []))
            if items_tok[0] != 'list':
                raise BuildError('%s: items: expected a list [..]' % w)
            expected = (97,) if t == 'list' else WIDGET_TAGS
            items = [self.ref(parse_ref(tok, w, 'items'), expected, 'items', w)
                     for tok in items_tok[1]]
            if items and 'owner' not in kv:
                raise BuildError('%s: %s with items needs owner= (the container they are laid '
                                 'out in)' % (w, t))
            cap = self.num(kv, 'cap', len(items), w, 0, 0x7FFFFFFF)
            if cap < len(items):
                raise BuildError('%s: cap=%d is below the item count %d' % (w, cap, len(items)))
            owner = s16(-1)
            if 'owner' in kv:
                owner = self.ref(parse_ref(kv['owner'], w, 'owner'), CONTAINER_TAGS, 'owner', w)
            body = (self.container(kv, w) + self.getref(kv, 'start', w, t)
                    + self.getref(kv, 'end', w, t) + owner
                    + b8(self.num(kv, 'horiz', 0, w, 0, 1)) + b8(self.num(kv, 'rev', 0, w, 0, 1))
                    + i32(len(items)) + i32(cap) + b''.join(items))
            if t == 'list':
                sel = self.num(kv, 'sel', -1, w, -2**31, len(items) - 1)
                body += i32(sel) + b8(self.num(kv, 'flags', 0, w, 0, 255))
            return body
        if t in ('sprite', 'layer'):
            body = (self.state(kv, w) + self.getref(kv, 'frame', w, t)
                    + b8(self.num(kv, 'flags', 0, w, 0, 3)))
            if t == 'layer':
                body += self.getref(kv, 'atlas', w, t, True) + i32(self.num(kv, 'index', 0, w,
                                                                           -2**31, 2**31 - 1))
            return body
        if t == 'rect':
            return self.state(kv, w) + bytes(rgb(self.color(kv, 'color', 0, w)))
        if t == 'group':
            kids = [self.ref(parse_ref(tok, w, 'kids'), ELEMENT_TAGS, 'kids', w)
                    for tok in (kv['kids'][1] if 'kids' in kv and kv['kids'][0] == 'list'
                                else [])]
            if 'kids' in kv and kv['kids'][0] != 'list':
                raise BuildError('%s: kids: expected a list [..]' % w)
            return (i32(self.num(kv, 'time', 0, w, -2**31, 2**31 - 1))
                    + b8(self.num(kv, 'paused', 0, w, 0, 1))
                    + i32(self.num(kv, 'rate', 65536, w, -2**31, 2**31 - 1))
                    + i32(len(kids)) + b''.join(kids))
        if t == 'path':
            if 'keys' not in kv:
                raise BuildError('%s: path needs keys=[..]' % w)
            keys = self.numlist(kv['keys'], w, 'keys', -32768, 65535)
            check_keys(keys, w)
            return (self.getref(kv, 'target', w, t, True)
                    + i32(self.num(kv, 'prop', 1, w, -2**31, 2**31 - 1))
                    + b8(self.num(kv, 'abs', 1, w, 0, 1)) + shorts(keys))
        raise BuildError('%s: cannot encode %s' % (w, t))

    def glyphs(self, entry):
        kv = self.kv(entry)
        if 'src' not in kv or kv['src'][0] not in ('word', 'str'):
            raise BuildError('%s: glyphs needs src=FILE' % entry.where)
        if entry.where not in self.fonts:
            path = os.path.join(self.src_dir, kv['src'][1])
            ink = self.color(kv, 'color', 0xFFFFFF, entry.where)
            image, atlas, table = build_font(path, ink, entry.where)
            self.fonts[entry.where] = (image, s16(entry.key) + shorts(atlas), table)
        return self.fonts[entry.where]

    def bundle(self):
        bodies = {}
        for idx, slot in self.res.slots.items():
            if isinstance(slot, tuple):
                part = self.glyphs(slot[2])[slot[1]]
                bodies[idx] = b8((-21, 37, 4)[slot[1]]) + part
            else:
                bodies[idx] = b8(TYPES[slot.type][0]) + self.encode(slot)
        for text, idx in self.anon.items():
            bodies[idx] = b8(1) + nts(text)
        count = max(bodies) + 1 if bodies else 0
        for idx in range(count):
            if idx not in bodies:
                bodies[idx] = b8(2) + i32(0)
        table = b''
        data = b''
        base = 2 + 4 * count
        for idx in range(count):
            table += i32(base + len(data))
            data += bodies[idx]
        return s16(count) + table + data


def check_keys(keys, where):
    if len(keys) < 7:
        raise BuildError('%s: keys: need the 7 header values [K C bytes shift 1 period -1]'
                         % where)
    k, c, size = keys[0], keys[1], keys[2]
    if k < 1 or not 1 <= c <= 4 or size not in (1, 2, 4):
        raise BuildError('%s: keys: header [K=%d C=%d bytes=%d]: need K >= 1, C 1..4, bytes 1/2/4'
                         % (where, k, c, size))
    samples = k * c * size
    want = 7 + k + (samples + 1) // 2
    if len(keys) != want:
        raise BuildError('%s: keys: %d values, the header [K=%d C=%d bytes=%d] needs %d'
                         % (where, len(keys), k, c, size, want))
    times = keys[7:7 + k]
    if any(b < a for a, b in zip(times, times[1:])):
        raise BuildError('%s: keys: key times must ascend' % where)


def nts(text):
    units = text.encode('utf-16-be')
    return s16(len(units) // 2) + units


def shorts(vals):
    return i32(len(vals)) + b''.join(s16(v) for v in vals)


# ---------------------------------------------------------------- driver

def entry_tag_of(res, index, encoders):
    """Tag of entry index of a (defined) resource, or None."""
    enc = encoders[id(res)]
    return enc.local_tag(index)


def build(src_dir):
    files = sorted(f for f in os.listdir(src_dir) if f.endswith('.gl'))
    if not files:
        raise BuildError('%s: no .gl files' % src_dir)
    resources = []
    defined = {}
    for f in files:
        parse_file(os.path.join(src_dir, f), resources, defined)
    for res in resources:
        assign_indices(res)
    encoders = {}
    built = {}
    for res in resources:
        enc = Encoder(res, src_dir, defined)
        encoders[id(res)] = enc
        data = enc.bundle()
        for rid in res.ids:
            built[rid] = data
    # references into child resources: the entry must exist with a fitting type
    for res in resources:
        for ref, expected, what in encoders[id(res)].checks:
            target = defined.get(ref.res)
            if target is None:
                raise BuildError('%s: %s: resource %d (&%d.%d) is not defined in any .gl file'
                                 % (ref.where, what, ref.res, ref.res, ref.entry))
            tag = entry_tag_of(target, ref.entry, encoders)
            if tag is None:
                raise BuildError('%s: %s: resource %d has no entry %d'
                                 % (ref.where, what, ref.res, ref.entry))
            if expected is not None and tag not in expected:
                raise BuildError('%s: %s: &%d.%d is a %s, expected %s'
                                 % (ref.where, what, ref.res, ref.entry,
                                    TAG_NAMES.get(tag, tag),
                                    ' or '.join(TAG_NAMES[t] for t in expected)))
    count = max([MIN_RESOURCES] + [rid + 1 for rid in built])
    empty = s16(0)
    header = 4 + 4 + 2 + 4 * count
    offsets = []
    body = b''
    placed = {}
    for rid in range(count):
        data = built.get(rid, empty)
        if data not in placed:
            placed[data] = header + len(body)
            body += data
        offsets.append(placed[data])
    return (i32(0) + i32(0) + s16(count) + b''.join(i32(o) for o in offsets) + body,
            count, len(built))


def main(argv):
    if len(argv) != 3:
        sys.stderr.write('usage: python3 tools/gamelib.py SRC_DIR OUT_FILE\n')
        return 2
    try:
        data, count, defined = build(argv[1])
    except BuildError as e:
        sys.stderr.write('gamelib: error: %s\n' % e)
        return 1
    out_dir = os.path.dirname(argv[2])
    if out_dir:
        os.makedirs(out_dir, exist_ok=True)
    with open(argv[2], 'wb') as f:
        f.write(data)
    print('gamelib: %d resources (%d defined), %d bytes -> %s'
          % (count, defined, len(data), argv[2]))
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv))
