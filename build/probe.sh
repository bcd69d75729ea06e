#!/usr/bin/env bash
# Compiles the whole tree, hold-out list ignored, into build/app/target-probe and keeps the
# compiler's messages in build/app/target-probe/probe.log (one probe at a time).
cd "$(dirname "$0")/.."
mkdir -p build/app/target-probe
flock /tmp/probe.lock mvn -B -o compile -pl build/app -am -Dholdout.file=/dev/null \
  -Dapp.target="$PWD/build/app/target-probe" > build/app/target-probe/probe.log 2>&1
grep -aE '^(\[ERROR\]|e: )' build/app/target-probe/probe.log | grep -E '\.(kt|java)' | sed "s#$PWD/build/app/target-probe/src/##" > build/app/target-probe/errors.txt
echo "$(wc -l < build/app/target-probe/errors.txt) errors: build/app/target-probe/errors.txt (paths under src/main/java or stubs)"
