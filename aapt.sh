#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that copy-dependencies put in target/aars, puts their
# classes on the classpath, and runs Debian's aapt to make R for the app and for every library package, and the
# resource apk that Robolectric reads (named in test_config.properties).
set -e
T=target A=target/aars
res=() pkgs=()
for f in $A/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
# The support libraries (material-dialogs needs them) define again AppCompat's enum and flag attributes that the
# AndroidX libraries define, which aapt v1 refuses ("already defined with incompatible format"): in the support
# libraries' values those become references (<attr name="x"/>) to the AndroidX definitions.
sup=$(ls -d $A/com.android.support.*/res/values 2>/dev/null || true)
if [ -n "$sup" ]; then
  export ATTRS=$(ls $A/*/res/values/values.xml | grep -v '/com\.android\.support\.' | xargs cat \
    | perl -0ne 'while (/<attr\b((?:\s+[\w:]+="[^"]*")*)\s*>(.*?)<\/attr>/gs) { $1 =~ /name="([^"]+)"/ and print "$1 " }')
  perl -0pi -e 'BEGIN { %n = map { $_ => 1 } split " ", $ENV{ATTRS} }
    s{<attr\b((?:\s+[\w:]+="[^"]*")*)\s*>(.*?)</attr>}{ my $a = $1; $a =~ /name="([^"]+)"/ && $n{$1} ? "<attr name=\"$1\"/>" : $& }gse' \
    $(for d in $sup; do echo $d/*.xml; done)
fi
# aapt v1 rejects @id/x used before @+id/x in the libraries' layouts: declare every such id first.
mkdir -p $T/ids/values $T/generated-sources/r $T/test-classes/com/android/tools
{ echo '<resources>'; grep -rhoE '@\+id/\w+' $A/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'; echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S $T/ids \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lornetro.cadrex
P
