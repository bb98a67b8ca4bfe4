#!/bin/bash
# Builds the messenger and starts it (de.seldadex.xmlpipe.server.Startup) in the working folder
# messenger/target/run (override with RUN_DIR). On the first start the settings in messenger/config are
# copied there; the messenger moves them into its database. Stop it with Ctrl-C. Without DATABASE_URL the embedded
# HSQLDB server is used (database files in RUN_DIR/data/database).
set -e
cd "$(dirname "$0")/.."
if [ -z "$JAVA_HOME" ]; then
  for j in /usr/lib/jvm/temurin-*-jdk* /usr/lib/jvm/*; do
    v=$("$j/bin/javac" -version 2>/dev/null | sed -E 's/^javac ([0-9]+).*/\1/')
    if [ "${v:-0}" -ge 21 ] 2>/dev/null; then export JAVA_HOME=$j; break; fi
  done
fi
[ -n "$SKIP_BUILD" ] || mvn -B -q -ntp install -DskipTests -pl messenger -am
mvn -B -q -ntp -f messenger/pom.xml dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/runtime-classpath.txt
RUN_DIR=${RUN_DIR:-messenger/target/run}
mkdir -p "$RUN_DIR"
[ -e "$RUN_DIR/data/database" ] || cp -r messenger/config "$RUN_DIR/"
# web folders of the REST connector (admin GUI files, none in this repository) and of the HTTP adapters
mkdir -p "$RUN_DIR/gui"
[ -e "$RUN_DIR/httpadapter" ] || cp -r messenger/src/main/resources/httpadapter "$RUN_DIR/"
CP="$(pwd)/messenger/target/classes:$(cat messenger/target/runtime-classpath.txt)"
export DATABASE_URL=${DATABASE_URL:-jdbc:hsqldb:hsql://localhost}
export DATABASE_USER=${DATABASE_USER:-SA}
export DATABASE_PASSWORD=${DATABASE_PASSWORD:-messenger}
cd "$RUN_DIR"
exec "$JAVA_HOME/bin/java" $JAVA_OPTS -cp "$CP" de.seldadex.xmlpipe.server.Startup "$@"
