#!/usr/bin/env bash
# Starts the app against the stand-in server: StartApp (src/test) starts stubs/NewsServer.java on a
# free port, launches FirstActivity in Robolectric, prints the screens it reaches, and stops.
set -u
cd "$(dirname "$0")/.."
out=target/surefire-reports/com.zenvenix.mob.news.StartApp-output.txt
rm -f "$out" target/screen.png
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
rc=$?
# The pom sends test output to a file: show the screen lines StartApp marked with "> ".
[ -f "$out" ] && sed -n 's/^> //p' "$out"
exit $rc
