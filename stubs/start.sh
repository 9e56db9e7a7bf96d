#!/usr/bin/env bash
# Starts the OSS and SMS gateway stand-ins on 127.0.0.1 unless they already answer.
# Ports and the gateway's appSecret match the example's README and tests.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
java_bin=${JAVA_HOME:+$JAVA_HOME/bin/}java
start() { # port, program, args...
  local port=$1; shift
  if ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
    nohup "$java_bin" "$here/$1" "$port" "${@:2}" > "${TMPDIR:-/tmp}/$(basename "$1" .java).log" 2>&1 &
    for _ in $(seq 60); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && return 0; sleep 0.5; done
    echo "stand-in $1 did not start"; return 1
  fi
}
start 9100 OssStub.java
start 9101 SmsGatewayStub.java example-sms-secret
