#!/bin/bash
# Builds the plug-in and starts the program: Equinox with target/app/ as install area,
# target/app/plugins as its bundles and target/classes as the unpacked plug-in.
# Set NOBUILD=1 to start what was built last. Extra arguments go to the launcher.
set -e
cd "$(dirname "$0")"
[ -n "$NOBUILD" ] || mvn -B -q package -DskipTests
APP=$PWD/target/app
rm -rf "$APP/configuration"
mkdir -p "$APP/configuration"
{
	echo "osgi.framework=file:plugins/$(cd "$APP/plugins" && ls org.eclipse.osgi-*.jar)"
	printf 'osgi.bundles='
	for j in $(cd "$APP/plugins" && ls *.jar); do
		case $j in
			org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start ;;
			org.eclipse.core.runtime-*) s=@start ;;
			*) s= ;;
		esac
		printf 'reference:file:%s%s,' "$j" "$s"
	done
	echo "reference:file:$PWD/target/classes/"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=com.teltara.ui.application"
	echo "eclipse.product=com.teltara.ui.product"
} > "$APP/configuration/config.ini"
export WEBKIT_DISABLE_COMPOSITING_MODE=1
exec java -jar "$APP"/plugins/org.eclipse.equinox.launcher-*.jar -install "$APP/" \
	-configuration "$APP/configuration" -data "$HOME/diction/workspace" \
	-clean -clearPersistedState -consoleLog -nosplash "$@"
