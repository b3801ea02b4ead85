#!/bin/bash
# Unpacks the AAR and apklib dependencies that Maven copied to target/deps: Maven puts neither on a class
# path. AAR classes go into the class output (androidx.test ones into the test output), the resources that
# R needs into target/aars/<name>/res, and apklibs (sources and res) into target/apklibs/<name>.
set -e
target=$1
cd "$target"
rm -rf aars apklibs
mkdir -p aars apklibs classes test-classes
for f in deps/*.aar; do
	name=$(basename "$f" .aar)
	name=${name%-[0-9]*}
	mkdir -p "aars/$name"
	unzip -q -o "$f" 'classes.jar' 'res/*' -d "aars/$name" || true
	[ -f "aars/$name/classes.jar" ] || continue
	case "$name" in
		androidx.test*) out=test-classes ;;
		*) out=classes ;;
	esac
	unzip -q -o "aars/$name/classes.jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]
done
for f in deps/*.apklib; do
	name=$(basename "$f" .apklib)
	name=${name%-[0-9]*}
	unzip -q -o "$f" -d "apklibs/$name"
done
