#!/usr/bin/env python3
"""Stand-in for the battery-management device, for tests and hand checks. It is NOT the device
and no copy of its firmware: a small simulation that answers the requests the scanner modes
(src/main/java/scanner/ScannerModes) send, from state it keeps for the life of the process.

    python3 stubs/bms_standin.py --tcp-port 35000 --can-port 35001 [--jr] [--reply-delay-ms 5] [-v]

Both listen on 127.0.0.1; a port of 0 is off. Clients may connect one after another.
  --tcp-port  serial/TCP link: one ASCII hex line "[L][mode][pid][data]" ended by CR LF each way.
  --can-port  CAN adapter lines ended by CR: "S<n>", "O", "C" (each answered with a bare CR) and
              frames "t<III><L><data>" / "T<IIIIIIII><L><data>" both ways. OBD requests to 0x7DF
              or to the device ID (0x7E3) are answered from the device ID + 8 (0x7EB) with ISO-TP
              framing: single frame, or first frame, then after the tool's 30 flow control the
              consecutive frames 21..2F; a first frame from the tool gets a 30 flow control.
              While the bus is open the stand-in also sends 0x6B0 (every 100 ms), 0x6B1 (200 ms)
              and the cell frames on 0x6B2 (500 ms), and answers third-party setting frames
              (0x6D0 read, 0x6D1 write, answer on 0x6D8).
  --jr        report a product id the JR utility accepts instead of the standard one.

The product id strings are taken from ScannerConnectMode.java, the mode that checks them.

What it answers (hex, without L; ck = the 16-bit sums the modes compute):
  09 0B product id | 09 04 "030601" | 09 13 revision 3 | 09 12 nickname "BENCH PACK 1" |
  09 0C 24 (the cell capacity the tool calls chips; L=14) | 09 0F ten empty remote configs | 09 0A [i] serial "21040917", remotes FF.. |
  09 06 profile checksum (0x1234 + profile bytes), rc 1, customer 2, ROM 3A5C | 09 0E chips 00000003
  03 / 07 / 0A  active P0AFA; stored P0AFA P0A9C; history P0AFA P0A9C P0A81 | 04 clears active,
  stored, freeze frames and cell/chip flags | 17 [dtc] 00 subcodes (P0AFA: cell 5)
  02 [frame] 01 02 / 02 [frame] 22 [pid]  freeze frames 0 (P0AFA) and 1 (P0A9C), else 7F 02 12
  22 F00F F00A F00B F004 F028 F029 F00C F027 F00D live values; F1cc F2cc F3cc cells of chip cc
  (2 chips x 12 cells, cells 23 and 24 unpopulated, cell 5 low; voltages move a little and the
  cells above 3.3050 V shunt) | B0 pp flag bitfields | B2 02 cell frame ID 6B2 | B2 06 balancing
  B3 02 / B3 03 events (8) / NVRAM records (5) | B3 01 / B3 04 the 140 historical bytes
  3C 00|05 LL AAAA ck  profile (3474 bytes) / histogram (432 bytes) | 3B 00 slices + 3B 03 commit
  (a bad profile gets 7F 3B 40 01), 3B 05 histogram, 3B 02 historical, 3B 08 nickname,
  3B 06 password -> 7F 3B 72 | 11 0C 74 / 11 0B 2D clear the contactor count (historical bytes
  4-5) / learned SOC (6-7) | B1 00 calibrate -> 7F B1 72 | 08 01|02 v relay override -> 48
  Unknown modes get 7F [mode] 11, unknown PIDs of known modes 7F [mode] 12.
Test hook on the TCP link: the line "!NACK n" makes the next n profile slices (3B 00) get
7F 3B 75, as a bad slice checksum would; it is answered with the count that was still pending.
"!FAIL n" likewise makes the next n nickname or password writes (3B 08 / 3B 06) get 7F 3B 40;
"!EVENTS n" keeps the first n events of the log and is answered with the count there was.
"""

import argparse
import os
import random
import re
import socketserver
import sys
import threading
import time

VERBOSE = False
REPLY_DELAY = 0.005          # seconds the device takes before it answers a request


def log(text):
    if VERBOSE:
        sys.stderr.write(text + "\n")
        sys.stderr.flush()


def hexs(data):
    return "".join("%02X" % b for b in data)


def u16(v):
    return bytes([(v >> 8) & 0xFF, v & 0xFF])


def u32(v):
    return bytes([(v >> 24) & 0xFF, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF])


def s8(v):
    return bytes([v & 0xFF])


def bitfield(flags):
    """Flags, first = most significant bit of the first byte."""
    out = bytearray((len(flags) + 7) // 8)
    for i, f in enumerate(flags):
        if f:
            out[i // 8] |= 0x80 >> (i % 8)
    return bytes(out)


# PID width of a request, per OBD2Handler.getPidTxLength (default 1).
PID_TX_LEN = {0x03: 0, 0x04: 0, 0x07: 0, 0x0A: 0, 0x05: 2, 0x17: 2, 0x22: 2, 0x23: 3, 0x3C: 4, 0xA3: 4}


def pid_len(mode):
    return PID_TX_LEN.get(mode, 1)


def product_ids():
    """Product id -> device type, as the if/else chain of ScannerConnectMode.parseMessage maps them."""
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "java",
                        "scanner", "ScannerModes", "ScannerConnectMode.java")
    with open(path, encoding="utf-8") as f:
        source = f.read()
    ids = {}
    for conds, type_id in re.findall(r'if\s*\(((?:\s*(?:\|\|)?\s*deviceId\.equals\("[^"]*"\))+)\s*\)\s*\{\s*typeId\s*=\s*(\d+)', source):
        for pid in re.findall(r'"([^"]*)"', conds):
            ids[pid] = int(type_id)
    return ids


PROFILE_SIZE = 3474          # bytes, the last 4 the checksum (ProfileParser30)
HISTOGRAM_SIZE = 432         # 108 counters of 4 bytes (ScannerHistogramReceiveMode)
HISTORICAL_SIZE = 140        # two parts of 70 bytes (B3 01 / B3 04)
CELLS_PER_CHIP = 12
CELL_BCAST_ID = 0x6B2


def profile_checksum(data):
    return (0x1234 + sum(data[:PROFILE_SIZE - 4])) & 0xFFFFFFFF


def default_profile(ecu):
    """A profile of the 3.0.0 layout: the first fields set, the rest zero, checksum at the end."""
    p = bytearray(PROFILE_SIZE)
    head = (bytes([2, 2]) + u32(ecu) + bytes([0]) + u32(100)      # CAN rates, OBD2 ECU id, unused, Ah
            + u16(36250) + u16(28200) + u16(4000) + u16(0)        # max/min cell V, weak variance, unused
            + u16(0) + u16(0) + u16(0) + u16(0)                   # max/min pack V, relay restore
            + u16(50) + u16(150))                                 # max CCL, max DCL
    p[:len(head)] = head
    p[-4:] = u32(profile_checksum(p))
    return p


class Device:
    """The device state. All access goes through handle() or the periodic frame builders, under lock."""

    def __init__(self, jr):
        self.lock = threading.RLock()
        self.rng = random.Random(7)
        self.start = time.time()
        ids = product_ids()
        wanted = (4, 2) if jr else (3,)
        choice = [pid for t in wanted for pid in sorted(ids) if ids[pid] == t]
        if not choice:
            raise SystemExit("no product id of type %s in ScannerConnectMode.java" % (wanted,))
        self.product_id = choice[0].encode("ascii")[:10].ljust(10, b" ")
        self.fw_code = b"030601"
        self.revision = 3
        self.serial = b"21040917"
        self.remote_serials = {}                 # index 1..10 -> 8 bytes; no remote modules
        self.remote_codes = []                   # 2 ASCII per remote module
        self.nickname = b"BENCH PACK 1"          # 12 or 24 bytes
        self.password = bytes(8)
        self.rc_version = 1
        self.customer_version = 2
        self.rom_checksum = 0x3A5C
        self.ecu = 0x7E3
        self.chips = 2
        ncells = self.chips * CELLS_PER_CHIP
        self.populated = [True] * 22 + [False] * (ncells - 22)
        # per cell, 0.1 mV / hundredths of a milliohm
        offsets = [10, -20, 85, 30, -5100, 0, 15, -10, 70, 25, 5, -15,
                   40, 95, 20, -25, 10, 0, 35, 52, -5, 15, 0, 0]
        self.v_target = [33000 + o if self.populated[i] else 0 for i, o in enumerate(offsets)]
        self.volt = list(self.v_target)
        self.res = [180 + (i * 37) % 80 if self.populated[i] else 0 for i in range(ncells)]
        self.balance_voltage = 33050             # cells above this shunt
        self.soc = 145                           # 0.5 % units
        self.load = 12                           # 0.1 A
        self.current_offset = 3                  # 0.1 A, zeroed by B1 00
        self.avg_current = 15
        self.ccl, self.dcl = 50, 150             # A
        self.relay_override = {}                 # 08 01 / 08 02
        self.high_temp, self.low_temp = 27, 24
        # trouble codes: active, stored, history (mode 03 / 07 / 0A)
        self.active = [0x0AFA]
        self.stored = [0x0AFA, 0x0A9C]
        self.history = [0x0AFA, 0x0A9C, 0x0A81]
        self.subcodes = {0x0AFA: [5], 0x0A9C: [1, 3], 0x0A81: []}
        self.cell_flags = {2: {4}, 3: set(), 4: set(), 5: set(), 6: set(), 8: set(), 9: set(),
                           10: set(), 11: set(), 12: set()}   # B0 pp -> set of cell indexes
        self.chip_flags = {pp: set() for pp in range(0x11, 0x18)}
        self.freeze = {0: (0x0AFA, self.snapshot()),
                       1: (0x0A9C, {**self.snapshot(), 0xF028: s8(31), 0xF029: s8(-40)})}
        self.events = [(1000, 2, 0), (1002, 22, 2), (1002, 20, 2), (5400, 3, 2), (6000, 4, 0x0AFA),
                       (6100, 3, 1), (9000, 2, 0), (9003, 22, 2)]
        self.nvram = [self.nvram_record(k) for k in range(5)]
        hist = bytearray((i * 7 + 3) & 0xFF for i in range(HISTORICAL_SIZE))
        hist[0:4] = u32(3600 * 412)              # powered seconds
        hist[4:6] = u16(17)                      # contactor opens under load
        hist[6:8] = bytes([self.soc, 1])         # learned SOC, learned flag
        self.historical = hist
        self.histogram = self.default_histogram()
        self.profile = default_profile(self.ecu)
        self.staging = None                      # profile being written by 3B 00
        self.nack_slices = 0                     # profile slices still to refuse ("!NACK n")
        self.fail_writes = 0                     # nickname/password writes still to fail ("!FAIL n")
        self.settings = {0: 4000, 1: 120, 2: 1}  # third-party settings
        self.counter = 0

    # ---- simulation ------------------------------------------------------------------------

    def tick(self):
        with self.lock:
            for i, t in enumerate(self.v_target):
                if t:
                    v = self.volt[i] + self.rng.randint(-3, 3)
                    self.volt[i] = max(t - 6, min(t + 6, v))
            self.load = max(8, min(16, self.load + self.rng.randint(-1, 1)))
            self.avg_current = (self.avg_current * 3 + self.current()) // 4

    def current(self):
        return self.load + self.current_offset

    def shunting(self):
        return [self.populated[i] and v > self.balance_voltage for i, v in enumerate(self.volt)]

    def ocv(self, i):
        return self.volt[i] + (self.current() * self.res[i]) // 100 if self.populated[i] else 0

    def pack_voltage(self):
        return sum(self.volt) // 1000          # 0.1 V

    def relays(self):
        r = 0x03                                 # discharge enable, charge enable
        for bit, pid in ((1, 1), (0, 2)):
            if pid in self.relay_override:
                r = (r | (1 << bit)) if self.relay_override[pid] else (r & ~(1 << bit))
        return r

    def clock(self):
        return 9000 + int(time.time() - self.start)

    def live(self, pid):
        """22 F0xx values, as the live reply carries them."""
        table = {0xF00F: lambda: bytes([self.soc]),
                 0xF00A: lambda: u16(self.ccl),
                 0xF00B: lambda: u16(self.dcl),
                 0xF004: lambda: bytes([self.relays()]),
                 0xF028: lambda: s8(self.high_temp),
                 0xF029: lambda: s8(self.low_temp),
                 0xF00C: lambda: u16(self.current() & 0xFFFF),
                 0xF027: lambda: u16(self.avg_current & 0xFFFF),
                 0xF00D: lambda: u16(self.pack_voltage())}
        f = table.get(pid)
        return f() if f else None

    def snapshot(self):
        return {pid: self.live(pid) for pid in (0xF00F, 0xF00A, 0xF00B, 0xF004, 0xF028, 0xF029,
                                                 0xF00C, 0xF027, 0xF00D)}

    def nvram_record(self, k):
        pop = [v for i, v in enumerate(self.v_target) if self.populated[i]]
        res = [r for i, r in enumerate(self.res) if self.populated[i]]
        return (u32(2000 + 3600 * k) + s8(22 + k % 3) + s8(26 + k) + u16(max(pop) + k) + u16(min(pop))
                + u16(sum(pop) // len(pop)) + u16(max(res)) + u16(sum(res) // len(res))
                + u16(self.dcl) + u16(self.ccl) + bytes([150 - 2 * k]) + u16((-(10 + k * 5)) & 0xFFFF)
                + u16(self.relays()) + u32(0x00000010 if k >= 3 else 0) + u16((-(3 + k)) & 0xFFFF)
                + u16((-(120 + 10 * k)) & 0xFFFF) + u16(100 + k))

    def default_histogram(self):
        counters = []
        counters += [max(0, 7200 - 600 * abs(s - 14)) for s in range(21)]               # 0..100 %
        counters += [max(0, 3600 - 300 * abs(t - 13)) for t in range(26)]               # -40..85 C
        counters += [max(0, 5000 - 200 * abs(c - 29)) for c in range(59)]                 # C-rate
        counters += [0, 0]                                                                # reserved
        return bytearray(b"".join(u32(c) for c in counters))

    # ---- requests --------------------------------------------------------------------------

    def handle(self, payload):
        """payload = [mode][pid][data]; returns the reply payload or None."""
        with self.lock:
            mode = payload[0]
            n = pid_len(mode)
            if len(payload) < 1 + n:
                return bytes([0x7F, mode, 0x12])
            pid = int.from_bytes(payload[1:1 + n], "big")
            data = payload[1 + n:]
            fn = getattr(self, "mode_%02X" % mode, None)
            if fn is None:
                return bytes([0x7F, mode, 0x11])
            reply = fn(pid, data)
            if reply is None:
                return bytes([0x7F, mode, 0x12])
            return reply

    @staticmethod
    def ok(mode, pid, n, data=b""):
        return bytes([mode + 0x40]) + pid.to_bytes(n, "big") + data

    def mode_02(self, frame, data):
        # 02 [frame] [mode] [pid] -> 42 [frame] [value bytes] [mode] [pid]
        if frame not in self.freeze or len(data) < 2:
            return None
        dtc, values = self.freeze[frame]
        if data == b"\x01\x02":
            value = u16(dtc)
        elif data[0] == 0x22 and len(data) == 3:
            value = values.get(int.from_bytes(data[1:3], "big"))
        else:
            value = None
        if value is None:
            return None
        return self.ok(0x02, frame, 1, value + data)

    def dtc_list(self, mode, codes):
        return bytes([mode + 0x40, len(codes)]) + b"".join(u16(c) for c in codes)

    def mode_03(self, pid, data):
        return self.dtc_list(0x03, self.active)

    def mode_07(self, pid, data):
        return self.dtc_list(0x07, self.stored)

    def mode_0A(self, pid, data):
        return self.dtc_list(0x0A, self.history)

    def mode_04(self, pid, data):
        self.active = []
        self.stored = []
        self.freeze = {}
        for flags in self.cell_flags.values():
            flags.clear()
        for flags in self.chip_flags.values():
            flags.clear()
        return b"\x44"

    def mode_08(self, pid, data):
        if pid not in (1, 2) or len(data) < 1:
            return None
        self.relay_override[pid] = data[0]
        return self.ok(0x08, pid, 1, data[:1])

    def mode_09(self, pid, data):
        if pid == 0x0B:
            return self.ok(9, pid, 1, b"\x01" + self.product_id)
        if pid == 0x04:
            return self.ok(9, pid, 1, b"\x01" + self.fw_code + b"".join(self.remote_codes))
        if pid == 0x13:
            return self.ok(9, pid, 1, b"\x01\x00" + bytes([self.revision & 0xFF, self.revision >> 8]))
        if pid == 0x12:
            return self.ok(9, pid, 1, b"\x01" + self.nickname)
        if pid == 0x0F:
            return self.ok(9, pid, 1, bytes(20))          # ten remote configs, none loaded
        if pid == 0x0C:
            return self.ok(9, pid, 1, u32(self.chips * CELLS_PER_CHIP) + u16(0) + u16(0) + b"\x00\x00" + u16(self.chips))
        if pid == 0x0A:
            idx = data[0] if data else 0
            if idx == 0:
                return self.ok(9, pid, 1, b"\x00" + self.serial)
            return self.ok(9, pid, 1, bytes([idx]) + self.remote_serials.get(idx, b"\xFF" * 8))
        if pid == 0x06:
            return self.ok(9, pid, 1, b"\x01" + u32(profile_checksum(self.profile))
                           + bytes([self.rc_version, self.customer_version]) + u16(self.rom_checksum))
        if pid == 0x0E:
            return self.ok(9, pid, 1, u32((1 << self.chips) - 1))
        return None

    def mode_11(self, pid, data):
        if pid == 0x0C and data == b"\x74":
            self.historical[4:6] = u16(0)
        elif pid == 0x0B and data == b"\x2D":
            self.historical[6:8] = b"\x00\x00"
        else:
            return None
        return bytes([0x7F, 0x11, 0x72])

    def mode_17(self, dtc, data):
        subs = (self.subcodes.get(dtc, []) + [0, 0, 0])[:3]
        return self.ok(0x17, dtc, 2, bytes([len(self.subcodes.get(dtc, []))]) + b"".join(u16(s) for s in subs))

    def mode_22(self, pid, data):
        value = self.live(pid)
        if value is not None:
            return self.ok(0x22, pid, 2, value)
        chip = pid & 0xFF
        if pid >> 8 not in (0xF1, 0xF2, 0xF3) or chip >= self.chips:
            return None
        cells = range(chip * CELLS_PER_CHIP, (chip + 1) * CELLS_PER_CHIP)
        shunt = self.shunting()
        if pid >> 8 == 0xF1:
            words = [self.volt[i] for i in cells]
        elif pid >> 8 == 0xF2:
            words = [self.res[i] | (0x8000 if shunt[i] else 0) for i in cells]
        else:
            words = [self.ocv(i) for i in cells]
        return self.ok(0x22, pid, 2, b"".join(u16(w) for w in words))

    def slice(self, pid, data):
        """[LL][AAAA][LL bytes][ck 2B], ck = 0x3B + pid + the bytes before it; (addr, bytes) or None."""
        if len(data) < 5 or len(data) != data[0] + 5:
            return None
        body = data[:-2]
        if int.from_bytes(data[-2:], "big") != (0x3B + pid + sum(body)) & 0xFFFF:
            return None
        return (body[1] << 8) | body[2], body[3:]

    def mode_3B(self, pid, data):
        ack, nack, fail = b"\x7F\x3B\x72", b"\x7F\x3B\x75", b"\x7F\x3B\x40"
        if pid in (0x00, 0x02, 0x05):
            part = self.slice(pid, data)
            if part is None:
                return nack
            addr, chunk = part
            if pid == 0x00 and self.nack_slices:
                self.nack_slices -= 1
                return nack
            if pid == 0x00:
                if self.staging is None:
                    self.staging = bytearray(self.profile)
                if addr + len(chunk) > len(self.staging):
                    self.staging.extend(bytes(addr + len(chunk) - len(self.staging)))
                self.staging[addr:addr + len(chunk)] = chunk
                return ack
            target = self.histogram if pid == 0x05 else self.historical
            if addr + len(chunk) > len(target):
                return nack
            target[addr:addr + len(chunk)] = chunk
            return ack
        if pid == 0x03:
            if data != u16(0x3B + 0x03):
                return nack
            new, self.staging = self.staging, None
            if new is None:
                return ack
            if len(new) != PROFILE_SIZE or int.from_bytes(new[-4:], "big") != profile_checksum(new):
                return fail + b"\x01"
            self.profile = new
            ecu = int.from_bytes(new[2:6], "big")
            if 0x700 <= ecu <= 0x7F0:
                self.ecu = ecu
            self.events.append((self.clock(), 42, 1))
            return ack
        if pid in (0x08, 0x06):
            size = (12, 24) if pid == 0x08 else (8,)
            text = data[:-2]
            if len(text) not in size or int.from_bytes(data[-2:], "big") != (0x3B + pid + sum(text)) & 0xFFFF:
                return fail
            if self.fail_writes:
                self.fail_writes -= 1
                return fail
            if pid == 0x08:
                self.nickname = bytes(text)
            else:
                self.password = bytes(text)
            return ack
        return None

    def mode_3C(self, pid, data):
        kind, length, addr = pid >> 24, (pid >> 16) & 0xFF, pid & 0xFFFF
        source = {0x00: self.profile, 0x05: self.histogram}.get(kind)
        if source is None:
            return None
        pid_bytes = pid.to_bytes(4, "big")
        if data != u16((0x3C + sum(pid_bytes)) & 0xFFFF):
            return bytes([0x7F, 0x3C, 0x77])
        if length == 0 or addr + length > len(source):
            return bytes([0x7F, 0x3C, 0x33])
        chunk = bytes(source[addr:addr + length])
        return self.ok(0x3C, pid, 4, chunk + u16((sum(pid_bytes) + sum(chunk)) & 0xFFFF))

    def mode_B0(self, pid, data):
        ncells = self.chips * CELLS_PER_CHIP
        if pid == 0x00 or pid == 0x07:
            flags = self.populated if pid == 0 else [v >= 2000 for v in self.volt]
        elif pid == 0x01:
            flags = self.shunting()
        elif pid in self.cell_flags:
            flags = [i in self.cell_flags[pid] for i in range(ncells)]
        elif pid in self.chip_flags:
            flags = [i in self.chip_flags[pid] for i in range(self.chips)]
        else:
            return None
        return self.ok(0xB0, pid, 1, bitfield(flags))

    def mode_B1(self, pid, data):
        if pid != 0x00 or len(data) != 5 or data[-1] != (0xB1 + sum(data[:-1])) & 0xFF:
            return b"\x7F\xB1\x40"
        if abs(self.current()) > 50:
            return b"\x7F\xB1\x40"
        self.current_offset = 0
        return b"\x7F\xB1\x72"

    def mode_B2(self, pid, data):
        if pid == 0x02:
            return self.ok(0xB2, pid, 1, u32(CELL_BCAST_ID))
        if pid == 0x06:
            return self.ok(0xB2, pid, 1, bytes([1 if any(self.shunting()) else 0, 0]))
        return None

    def mode_B3(self, pid, data):
        if pid == 0x01:
            return self.ok(0xB3, pid, 1, bytes(self.historical[:70]))
        if pid == 0x04:
            return self.ok(0xB3, pid, 1, bytes(self.historical[70:]))
        if pid in (0x02, 0x03):
            entries = self.events if pid == 0x02 else self.nvram
            if not data:
                return self.ok(0xB3, pid, 1, bytes([len(entries), len(entries) & 0xFF]))
            i = data[0]
            if i >= len(entries):
                return None
            if pid == 0x02:
                ts, typ, param = entries[i]
                return self.ok(0xB3, pid, 1, bytes([i]) + u32(ts) + bytes([typ]) + u16(param))
            return self.ok(0xB3, pid, 1, bytes([i]) + entries[i])
        return None

    # ---- periodic CAN frames -----------------------------------------------------------------

    def periodic(self, step):
        """Frames for 100 ms step number `step`: list of (id, 8 data bytes)."""
        with self.lock:
            out = []
            self.counter = (self.counter + 1) & 0xFF
            d = u16(self.current() & 0xFFFF) + u16(self.pack_voltage()) + bytes([self.soc, self.relays(), self.counter])
            out.append((0x6B0, d + bytes([(0x6B0 + 8 + sum(d)) & 0xFF])))
            if step % 2 == 0:
                pop = [i for i in range(len(self.volt)) if self.populated[i]]
                hi = max(pop, key=lambda i: self.volt[i])
                lo = min(pop, key=lambda i: self.volt[i])
                out.append((0x6B1, u16(self.dcl) + u16(self.ccl) + s8(self.high_temp) + s8(self.low_temp)
                            + bytes([hi, lo])))
            if step % 5 == 0:
                shunt = self.shunting()
                for i in range(len(self.volt)):
                    if not self.populated[i]:
                        continue
                    fid = CELL_BCAST_ID + (1 if i >= 256 else 0)
                    d = bytes([i & 0xFF]) + u16(self.volt[i]) + u16(self.res[i] | (0x8000 if shunt[i] else 0)) + u16(self.ocv(i))
                    out.append((fid, d + bytes([(CELL_BCAST_ID + 8 + (fid - CELL_BCAST_ID) + sum(d)) & 0xFF])))
            return out

    def third_party(self, fid, data):
        """0x6D0 [n] reads setting n, 0x6D1 [n][value 4B] writes it; both answered on 0x6D8."""
        with self.lock:
            if fid == 0x6D1 and len(data) >= 5 and data[0] in self.settings:
                self.settings[data[0]] = int.from_bytes(data[1:5], "big")
            if fid in (0x6D0, 0x6D1) and data and data[0] in self.settings:
                return 0x6D8, bytes([data[0]]) + u32(self.settings[data[0]]) + bytes(3)
            return None


DEVICE = None


def read_lines(sock):
    """Yields the lines (ended by CR or LF) a client sends, until it closes."""
    buf = b""
    while True:
        try:
            chunk = sock.recv(4096)
        except OSError:
            return
        if not chunk:
            return
        lines = re.split(rb"[\r\n]", buf + chunk)
        buf = lines.pop()
        yield from lines


class SerialLink(socketserver.StreamRequestHandler):
    """Serial/TCP link: hex lines [L][payload] ended by CR LF."""

    def handle(self):
        log("serial client %s" % (self.client_address,))
        for line in read_lines(self.request):
            line = line.strip()
            if not line:
                continue
            if line.startswith(b"!NACK"):
                with DEVICE.lock:
                    left, DEVICE.nack_slices = DEVICE.nack_slices, int(line[5:] or 0)
                self.request.sendall(b"%d\r\n" % left)
                continue
            if line.startswith(b"!FAIL"):
                with DEVICE.lock:
                    left, DEVICE.fail_writes = DEVICE.fail_writes, int(line[5:] or 0)
                self.request.sendall(b"%d\r\n" % left)
                continue
            if line.startswith(b"!EVENTS"):
                with DEVICE.lock:
                    left, DEVICE.events = len(DEVICE.events), DEVICE.events[:int(line[7:] or 0)]
                self.request.sendall(b"%d\r\n" % left)
                continue
            try:
                raw = bytes.fromhex(line.decode("ascii"))
            except ValueError:
                continue
            if len(raw) < 2:
                continue
            reply = DEVICE.handle(raw[1:1 + raw[0]] if raw[0] else raw[1:])
            time.sleep(REPLY_DELAY)
            log("TCP < %s  > %s" % (line.decode("ascii"), hexs(reply) if reply else "-"))
            if reply:
                try:
                    self.request.sendall(("%02X%s\r\n" % (len(reply), hexs(reply))).encode("ascii"))
                except OSError:
                    return


class CanLink(socketserver.BaseRequestHandler):
    """CAN adapter line format, with ISO-TP on the OBD IDs and periodic frames while the bus is open."""

    def setup(self):
        self.wlock = threading.Lock()
        self.open = False
        self.alive = True
        self.rx = None              # (length, bytes so far, next sequence) of a request in pieces
        self.pending = []           # consecutive frames of a reply, sent on the tool's 30
        threading.Thread(target=self.ticker, daemon=True).start()

    def send_line(self, text):
        with self.wlock:
            try:
                self.request.sendall((text + "\r").encode("ascii"))
            except OSError:
                self.alive = False

    def send_frame(self, fid, data):
        data = bytes(data)
        if fid > 0x7FF:
            self.send_line("T%08X%d%s" % (fid, len(data), hexs(data)))
        else:
            self.send_line("t%03X%d%s" % (fid, len(data), hexs(data)))

    def ticker(self):
        step = 0
        while self.alive:
            time.sleep(0.1)
            if self.open:
                for fid, data in DEVICE.periodic(step):
                    self.send_frame(fid, data)
            step += 1

    def handle(self):
        log("CAN client %s" % (self.client_address,))
        try:
            for line in read_lines(self.request):
                self.line(line.decode("ascii", "replace").strip())
        finally:
            self.alive = False

    def line(self, text):
        if not text:
            return
        kind = text[0]
        if kind in "SsCcOo":
            log("CAN < %s" % text)
            if kind in "Oo":
                self.open = True
            elif kind in "Cc":
                self.open = False
            self.send_line("")
            return
        if kind not in "tT":
            self.send_line("")
            return
        try:
            width = 3 if kind == "t" else 8
            fid = int(text[1:1 + width], 16)
            dlc = int(text[1 + width], 16)
            data = bytes.fromhex(text[2 + width:2 + width + 2 * dlc])
        except (ValueError, IndexError):
            return
        self.send_line("")
        log("CAN < %03X %s" % (fid, hexs(data)))
        reply_to = self.frame(fid, data)
        if reply_to:
            self.reply(reply_to)

    def frame(self, fid, data):
        """One received frame; returns a complete request payload, or None."""
        if fid in (0x6D0, 0x6D1):
            answer = DEVICE.third_party(fid, data)
            if answer:
                self.send_frame(*answer)
            return None
        if fid not in (0x7DF, DEVICE.ecu) or not data:
            return None
        pci = data[0] >> 4
        if pci == 0:
            return data[1:1 + (data[0] & 0x0F)]
        if pci == 1 and len(data) >= 2:
            length = ((data[0] & 0x0F) << 8) | data[1]
            self.rx = (length, bytearray(data[2:]), 1)
            self.send_frame(DEVICE.ecu + 8, b"\x30\x00\x00" + bytes(5))
            return None
        if pci == 2 and self.rx:
            length, got, seq = self.rx
            if data[0] & 0x0F != seq & 0x0F:
                self.rx = None
                return None
            got += data[1:]
            if len(got) >= length:
                self.rx = None
                return bytes(got[:length])
            self.rx = (length, got, seq + 1)
            return None
        if pci == 3:
            if data[0] & 0x0F == 0 and self.pending:
                frames, self.pending = self.pending, []
                for f in frames:
                    self.send_frame(DEVICE.ecu + 8, f)
            elif data[0] & 0x0F == 2:
                self.pending = []
        return None

    def reply(self, payload):
        answer = DEVICE.handle(payload)
        log("CAN request %s  > %s" % (hexs(payload), hexs(answer) if answer else "-"))
        self.pending = []
        if not answer:
            return
        time.sleep(REPLY_DELAY)
        rid = DEVICE.ecu + 8
        if len(answer) <= 7:
            self.send_frame(rid, (bytes([len(answer)]) + answer).ljust(8, b"\x00"))
            return
        rest = answer[6:]
        seq = 1
        while rest:
            self.pending.append((bytes([0x20 | (seq & 0x0F)]) + rest[:7]).ljust(8, b"\x00"))
            rest = rest[7:]
            seq += 1
        self.send_frame(rid, bytes([0x10 | ((len(answer) >> 8) & 0x0F), len(answer) & 0xFF]) + answer[:6])


def simulate():
    while True:
        time.sleep(0.25)
        DEVICE.tick()


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    global DEVICE, VERBOSE, REPLY_DELAY
    parser = argparse.ArgumentParser(description="Stand-in for the battery-management device (not the device).")
    parser.add_argument("--tcp-port", type=int, default=35000, help="serial/TCP link port, 0 = off")
    parser.add_argument("--can-port", type=int, default=35001, help="CAN adapter port, 0 = off")
    parser.add_argument("--jr", action="store_true", help="report a product id the JR utility accepts")
    parser.add_argument("--reply-delay-ms", type=float, default=5, help="time before each answer")
    parser.add_argument("-v", "--verbose", action="store_true", help="log requests and replies to stderr")
    args = parser.parse_args()
    VERBOSE = args.verbose
    REPLY_DELAY = args.reply_delay_ms / 1000.0
    DEVICE = Device(args.jr)

    servers = []
    # the CAN port first, so a client that sees the TCP port accept finds both ready
    for port, handler in ((args.can_port, CanLink), (args.tcp_port, SerialLink)):
        if port:
            servers.append(Server(("127.0.0.1", port), handler))
    if not servers:
        parser.error("both ports are off")
    for server in servers:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    threading.Thread(target=simulate, daemon=True).start()
    sys.stderr.write("bms_standin: tcp %d, can %d, product %s\n"
                     % (args.tcp_port, args.can_port, DEVICE.product_id.decode("ascii")[-2:]))
    sys.stderr.flush()
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
