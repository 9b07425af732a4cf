#!/bin/sh
# Example CGI, registered as "hello.sh" in ../cgi/cgi.group: answers with the user and the query
# the server gave it.
echo "Content-Type: text/plain"
echo ""
echo "Hello $WEBTOP_USER"
echo "QUERY_STRING=$QUERY_STRING"
