#!/usr/bin/env python3
"""Stand-in for the platform's command server that drives the players (TCP port 15525).

Listens on 127.0.0.1:15525, prints every message a player sends (registration, heartbeats,
receipts, play logs) and sends each command line typed on stdin to the connected players.
Lines of a file given as argument are sent to each player as it connects. Framing is the
link's (MyClientInitializer): one UTF-8 JSON message per line.
"""
import argparse
import socket
import sys
import threading

players = []
lock = threading.Lock()


def log(text):
    print(text, flush=True)


def send(conn, line):
    conn.sendall((line + "\n").encode("utf-8"))
    log(">> " + line)


def serve(conn, addr, commands):
    log("player %s:%d connected" % addr)
    with lock:
        players.append(conn)
    try:
        for line in commands:
            send(conn, line)
        for raw in conn.makefile("rb"):
            log("<< " + raw.decode("utf-8", "replace").rstrip("\r\n"))
    except OSError:
        pass
    finally:
        with lock:
            players.remove(conn)
        conn.close()
        log("player %s:%d gone" % addr)


def main():
    ap = argparse.ArgumentParser(description="platform command server stand-in")
    ap.add_argument("file", nargs="?", help="commands sent to each player on connect")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=15525)
    args = ap.parse_args()
    commands = []
    if args.file:
        with open(args.file, encoding="utf-8") as f:
            commands = [l.strip() for l in f if l.strip()]
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((args.host, args.port))
    srv.listen(5)
    log("listening on %s:%d" % (args.host, args.port))

    def accept():
        while True:
            conn, addr = srv.accept()
            threading.Thread(target=serve, args=(conn, addr[:2], commands), daemon=True).start()

    threading.Thread(target=accept, daemon=True).start()
    try:
        for line in sys.stdin:
            line = line.strip()
            if not line:
                continue
            with lock:
                targets = list(players)
            if not targets:
                log("no player connected")
            for conn in targets:
                try:
                    send(conn, line)
                except OSError:
                    pass
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
