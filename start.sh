#!/usr/bin/env bash
# Starts MariaDB with the sample data and the mail server from stubs/, then the war under Jetty on
# http://localhost:8080/
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/db/mariadb.sh start
bash stubs/mail/greenmail.sh start
exec mvn -B -ntp -DskipTests jetty:run-war
