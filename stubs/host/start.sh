#!/usr/bin/env bash
# The start (host/Start.java): the server stand-in, then the app from its launcher under Robolectric.
# Screenshots need Robolectric's native graphics, which it ships for x86_64 Linux and macOS only;
# elsewhere the start runs the same and its screenshot is blank.
cd "$(dirname "$0")/../.." || exit 1
graphics=""
case "$(uname -s)/$(uname -m)" in Linux/x86_64|Darwin/*) graphics="-Drobolectric.graphicsMode=NATIVE" ;; esac
exec mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false $graphics "$@"
