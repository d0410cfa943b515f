#!/usr/bin/env bash
# Run by Maven (phase generate-sources) from the project root. Unpacks the AARs that
# maven-dependency-plugin copied to target/aar, builds the station database asset from the CSV files
# in src/main/data, and runs Debian's aapt to make R and the resource apk (target/app.ap_) that
# Robolectric loads through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail

out=target
rm -rf "$out/aar-unpacked" "$out/assets" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/assets" "$out/generated-sources/r" "$out/classes" "$out/test-classes"

res_args=()
packages=()
for aar in "$out"/aar/*/*.aar; do
	scope=$(basename "$(dirname "$aar")")
	dir="$out/aar-unpacked/$(basename "$aar" .aar)"
	unzip -q -o "$aar" -d "$dir"
	classes="$out/classes"
	[ "$scope" = test ] && classes="$out/test-classes"
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		# aapt v1 does not know the short <id name="x"/> tag.
		find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
		res_args+=(-S "$dir/res")
		packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
	fi
done

# The station database asset (DBOps.DB_NAME), built from the readable CSV files.
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets/"
sqlite3 "$out/assets/madrid1" ".mode csv" \
	".import src/main/data/stations.csv stations" \
	".import src/main/data/lines.csv lines" \
	".import src/main/data/connections.csv connections" \
	".import src/main/data/viastn.csv viastn"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	-A "$out/assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" \
	--extra-packages "$extra" \
	-F "$out/app.ap_"
