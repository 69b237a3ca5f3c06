#!/bin/sh
# ERP database stand-in: MariaDB on 127.0.0.1:3306, databases centrala (HQ) and magazyn (one company),
# user pcr/pcr. Usage: mariadb.sh start|stop|reset
set -e
D=$(cd "$(dirname "$0")" && pwd)
DATA=${PCR_DB_DIR:-/tmp/pcr-mariadb}
SOCK=$DATA/mysqld.sock
SQL="mariadb -uroot -S $SOCK"

running() { mariadb-admin -uroot -S "$SOCK" ping >/dev/null 2>&1; }

load() { # $1 = database
    $SQL -e "CREATE DATABASE IF NOT EXISTS $1"
    if [ -z "$($SQL -N -e "SHOW TABLES FROM $1 LIKE 'konfig'")" ]; then
        $SQL "$1" < "$D/erp.sql"
        $SQL "$1" < "$D/sample-$1.sql"
    fi
}

start() {
    command -v mariadbd >/dev/null || command -v mysqld >/dev/null || {
        apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
        service mariadb stop >/dev/null 2>&1 || true  # we run our own server
    }
    running || {
        O="--lower-case-table-names=1 --character-set-server=utf8mb4 --collation-server=utf8mb4_polish_ci"
        [ -d "$DATA/data/mysql" ] || { mkdir -p "$DATA"
            mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$DATA/data" $O >"$DATA/install.log"; }
        mariadbd --no-defaults --user="$(id -un)" --datadir="$DATA/data" --socket="$SOCK" \
            --pid-file="$DATA/mysqld.pid" --bind-address=127.0.0.1 --port=3306 $O \
            --log-bin-trust-function-creators=1 --log-error="$DATA/error.log" >/dev/null 2>&1 &
        i=0; until running; do i=$((i+1)); [ $i -lt 60 ] || { cat "$DATA/error.log"; exit 1; }; sleep 1; done
    }
    $SQL -e "CREATE DATABASE IF NOT EXISTS dbo;
        CREATE USER IF NOT EXISTS 'pcr'@'localhost' IDENTIFIED BY 'pcr';
        CREATE USER IF NOT EXISTS 'pcr'@'127.0.0.1' IDENTIFIED BY 'pcr';
        GRANT ALL ON centrala.* TO 'pcr'@'localhost', 'pcr'@'127.0.0.1';
        GRANT ALL ON magazyn.* TO 'pcr'@'localhost', 'pcr'@'127.0.0.1';
        GRANT ALL ON dbo.* TO 'pcr'@'localhost', 'pcr'@'127.0.0.1';
        GRANT ALL ON \`test\\_pcr%\`.* TO 'pcr'@'localhost', 'pcr'@'127.0.0.1';"
    load centrala; load magazyn
    echo "MariaDB on 127.0.0.1:3306 (data $DATA)"
}

stop() {
    P=$(cat "$DATA/mysqld.pid" 2>/dev/null) || return 0
    kill "$P" 2>/dev/null || true
    while kill -0 "$P" 2>/dev/null; do sleep 1; done
}

case "$1" in
    start) start ;;
    stop) stop ;;
    reset) start; $SQL -e "DROP DATABASE IF EXISTS centrala; DROP DATABASE IF EXISTS magazyn; DROP DATABASE IF EXISTS dbo"; start ;;
    *) echo "usage: $0 start|stop|reset"; exit 1 ;;
esac
