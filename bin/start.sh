#!/bin/bash
# Starts the web console: builds the war, lays out a server home (NCHOME) under target/run with Apache Tomcat 9
# (from Maven Central) and the shipped etc/webtop tree, starts the event database stand-in on 127.0.0.1, and runs
# Tomcat in the foreground with the console at http://127.0.0.1:${PORT:-8080}/. Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
TOMCAT_VERSION=$(sed -n 's:.*<tomcat.version>\(.*\)</tomcat.version>.*:\1:p' pom.xml)
PORT=${PORT:-8080}
DBPORT=${DBPORT:-4100}
NCHOME=$ROOT/target/run
CATALINA_HOME=$NCHOME/apache-tomcat-$TOMCAT_VERSION

[ "${SKIP_BUILD:-}" = 1 ] || mvn -B -q package -DskipTests
if [ ! -d "$CATALINA_HOME" ]; then
    mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory="$NCHOME"
    tar -xzf "$NCHOME/tomcat-$TOMCAT_VERSION.tar.gz" -C "$NCHOME" && rm "$NCHOME/tomcat-$TOMCAT_VERSION.tar.gz"
    chmod +x "$CATALINA_HOME"/bin/*.sh
    (cd "$CATALINA_HOME/webapps" && rm -rf ROOT docs examples manager host-manager)
    cp "$CATALINA_HOME/conf/server.xml" "$CATALINA_HOME/conf/server.xml.orig"
fi

# the server's home tree: server.init is read from $NCHOME/etc/webtop, and wave.home points the %% paths there
rm -rf "$NCHOME/etc" && mkdir -p "$NCHOME/etc" "$NCHOME/log" && cp -r etc/webtop "$NCHOME/etc/webtop"
printf "wave.home=%s\nfile.base=%s/webapps/ROOT/\n" "$NCHOME" "$CATALINA_HOME" >> "$NCHOME/etc/webtop/server.init"

# the web application, unpacked at the server's root path "/"
rm -rf "$CATALINA_HOME/webapps/ROOT" && cp -r target/webtop "$CATALINA_HOME/webapps/ROOT"
cp etc/tomcat/tomcat-users.xml "$CATALINA_HOME/conf/tomcat-users.xml"
sed "s/port=\"8080\" protocol=\"HTTP\/1.1\"/port=\"$PORT\" address=\"127.0.0.1\" relaxedQueryChars=\"|\" protocol=\"HTTP\/1.1\"/; s/<Server port=\"8005\"/<Server port=\"-1\"/" \
    "$CATALINA_HOME/conf/server.xml.orig" > "$CATALINA_HOME/conf/server.xml"

# the event database stand-in: the primary and the backup server of the shipped data source definitions
CP="$CATALINA_HOME/webapps/ROOT/WEB-INF/classes:$(ls "$CATALINA_HOME"/webapps/ROOT/WEB-INF/lib/*.jar | tr '\n' ':')"
PIDS=
for p in $DBPORT $((DBPORT + 1)); do
    java -cp "$CP" com.sybase.jdbc2.jdbc.ObjectServerStandIn start $p stubs/objectserver.sql > "$NCHOME/log/objectserver-$p.log" 2>&1 &
    PIDS="$PIDS $!"
done
trap 'kill $PIDS 2>/dev/null' EXIT
sed -i "s/port=\"4100\"/port=\"$DBPORT\"/; s/port=\"4101\"/port=\"$((DBPORT + 1))\"/" "$NCHOME/etc/webtop/datasources/ncwDataSourceDefinitions.xml"

export CATALINA_HOME CATALINA_BASE=$CATALINA_HOME
"$CATALINA_HOME/bin/catalina.sh" run
