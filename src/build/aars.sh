# Puts the classes of the AARs that copy-dependencies left in target/dependency/<scope>
# on the class path, then makes R and target/resources.ap_ with aapt from their res and ours.
set -e
cd target
res= pkgs=
for aar in dependency/*/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  out=classes; case $aar in dependency/test/*) out=test-classes;; esac
  rm -rf "$dir"; mkdir -p "$dir" $out; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
