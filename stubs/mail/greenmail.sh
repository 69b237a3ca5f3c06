#!/usr/bin/env bash
# Stand-in for the chain's mail server: GreenMail's standalone server (Maven Central), on 127.0.0.1,
# SMTP 3025, POP3 3110, IMAP 3143, its web API 8025; any user and password are accepted. Usage: greenmail.sh start|stop
set -eu
VER=1.6.15
JAR=$HOME/.m2/repository/com/icegreen/greenmail-standalone/$VER/greenmail-standalone-$VER.jar
PIDF=/tmp/pcr-greenmail.pid
case "${1:-start}" in
  start)
    [ -f "$JAR" ] || mvn -B -q -ntp dependency:get -Dartifact=com.icegreen:greenmail-standalone:$VER
    if [ -f $PIDF ] && kill -0 "$(cat $PIDF)" 2>/dev/null; then exit 0; fi
    nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.setup.test.imap \
      -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -Dgreenmail.auth.disabled -jar "$JAR" > /tmp/pcr-greenmail.log 2>&1 &
    echo $! > $PIDF
    for i in $(seq 1 30); do (echo > /dev/tcp/127.0.0.1/3025) 2>/dev/null && exit 0; sleep 1; done
    echo "GreenMail did not start" >&2; exit 1;;
  stop)
    [ -f $PIDF ] && kill "$(cat $PIDF)" 2>/dev/null; rm -f $PIDF;;
esac
