#!/usr/bin/env bash
# Local backend stand-in for tests and runs: a throwaway PostgreSQL cluster and the Parse Server of
# server.js on 127.0.0.1:1337, seeded from seed.json. Installs its npm packages first if they are missing.
#   backend.sh start | stop | run COMMAND...   (run: start, COMMAND, stop; exits with COMMAND's code)
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/oceanview-backend
pgbin=/usr/lib/postgresql/15/bin
pgport=${PGPORT:-55432}

stop() {
  [ -f $run/server.pid ] && kill "$(cat $run/server.pid)" 2>/dev/null || true
  rm -f $run/server.pid
  [ -d $run/pg/data ] && runuser -u postgres -- $pgbin/pg_ctl -D $run/pg/data -m fast stop >/dev/null 2>&1 || true
}

start() {
  [ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund)
  stop
  rm -rf $run && mkdir -p $run/pg && chown postgres $run/pg
  runuser -u postgres -- $pgbin/initdb -D $run/pg/data -A trust -U postgres >/dev/null
  runuser -u postgres -- $pgbin/pg_ctl -D $run/pg/data -o "-h 127.0.0.1 -p $pgport -k $run/pg" -l $run/pg/log -w start >/dev/null
  runuser -u postgres -- $pgbin/createdb -h 127.0.0.1 -p $pgport oceanview
  DATABASE_URI=postgres://postgres@127.0.0.1:$pgport/oceanview PARSE_SERVER_LOGS_FOLDER=$run/logs \
    nohup node "$here/server.js" > $run/server.log 2>&1 &
  echo $! > $run/server.pid
  for _ in $(seq 120); do
    grep -qs seeded $run/server.log && { echo "backend up: http://127.0.0.1:1337/parse/"; return 0; }
    kill -0 "$(cat $run/server.pid)" 2>/dev/null || break
    sleep 0.5
  done
  cat $run/server.log; stop; return 1
}

case "$1" in
  start) start ;;
  stop) stop ;;
  run) shift; start; trap stop EXIT; "$@" ;;
  *) echo "usage: $0 start | stop | run COMMAND..." >&2; exit 2 ;;
esac
