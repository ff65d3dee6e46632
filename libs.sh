#!/usr/bin/env bash
# Puts the AndroidX, Compose, WorkManager, DataStore, Koin, Okio and Kotlin libraries' classes into
# target/classes (once), then makes R and target/res.apk with aapt from src/main/res and the AARs' res.
# Maven alone can't: AndroidX's POMs don't resolve there, and it never puts an AAR's classes on a class path.
set -euo pipefail
repo=$1
cd "$(dirname "$0")"
libs=target/libs
LIBS="
androidx.compose.runtime 1.7.6 aar runtime-android runtime-saveable-android
androidx.compose.ui 1.7.6 aar ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
androidx.compose.foundation 1.7.6 aar foundation-android foundation-layout-android
androidx.compose.animation 1.7.6 aar animation-android animation-core-android
androidx.compose.material 1.7.6 aar material-ripple-android
androidx.compose.material3 1.3.1 aar material3-android
androidx.activity 1.9.3 aar activity activity-compose activity-ktx
androidx.annotation 1.8.1 jar annotation-jvm
androidx.annotation 1.4.1 aar annotation-experimental
androidx.arch.core 2.2.0 jar core-common
androidx.arch.core 2.2.0 aar core-runtime
androidx.autofill 1.0.0 aar autofill
androidx.collection 1.4.4 jar collection-jvm
androidx.concurrent 1.1.0 jar concurrent-futures
androidx.core 1.13.1 aar core core-ktx
androidx.customview 1.0.0 aar customview-poolingcontainer
androidx.datastore 1.1.1 aar datastore-android datastore-core-android datastore-preferences-android
androidx.datastore 1.1.1 jar datastore-core-jvm datastore-core-okio-jvm datastore-preferences-core-jvm
androidx.emoji2 1.3.0 aar emoji2
androidx.graphics 1.0.1 aar graphics-path
androidx.interpolator 1.0.0 aar interpolator
androidx.lifecycle 2.8.7 jar lifecycle-common-jvm
androidx.lifecycle 2.8.7 aar lifecycle-livedata lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-runtime-ktx-android lifecycle-service lifecycle-viewmodel-android lifecycle-viewmodel-ktx lifecycle-viewmodel-savedstate
androidx.profileinstaller 1.3.1 aar profileinstaller
androidx.room 2.5.0 jar room-common
androidx.room 2.5.0 aar room-runtime room-ktx
androidx.savedstate 1.2.1 aar savedstate
androidx.sqlite 2.3.0 aar sqlite sqlite-framework
androidx.startup 1.1.1 aar startup-runtime
androidx.test 1.8.0 aar monitor
androidx.tracing 1.1.0 aar tracing
androidx.versionedparcelable 1.1.1 aar versionedparcelable
androidx.work 2.9.1 aar work-runtime work-testing
com.google.guava 1.0 jar listenablefuture
com.squareup.okio 3.9.0 jar okio-jvm
org.jetbrains 23.0.0 jar annotations
org.jetbrains.kotlin 2.1.20 jar kotlin-stdlib
org.jetbrains.kotlinx 0.17.0 jar atomicfu-jvm
org.jetbrains.kotlinx 1.9.0 jar kotlinx-coroutines-core-jvm kotlinx-coroutines-android
io.insert-koin 3.5.6 aar koin-android
io.insert-koin 3.5.6 jar koin-core-jvm
"
# Fetched again whenever the list changes
if [ "$(cat $libs/done 2>/dev/null)" != "$(echo "$LIBS" | md5sum)" ]; then
  rm -rf $libs && mkdir -p $libs/aar target/classes
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    echo "$LIBS" | while read -r group version type artifacts; do
      for a in $artifacts; do
        echo "<dependency><groupId>$group</groupId><artifactId>$a</artifactId><version>$version</version><type>$type</type>"
        echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
      done
    done
    echo '</dependencies></project>'
  } > $libs/pom.xml
  mvn -q -B -f $libs/pom.xml -Dmaven.repo.local="$repo" \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=out
  for f in $libs/out/*; do
    name=$(basename "$f")
    case $f in
      *.jar) unzip -qo "$f" -d target/classes ;;
      *.aar)
        unzip -qo "$f" -d "$libs/aar/$name"
        unzip -qo "$libs/aar/$name/classes.jar" -d target/classes
        # aapt 1 knows neither <id name=...> nor android:lStar
        [ -d "$libs/aar/$name/res" ] && find "$libs/aar/$name/res" -name '*.xml' -exec \
          sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} + ;;
    esac
  done
  echo "$LIBS" | md5sum > $libs/done
fi
res=(-S src/main/res)
packages=()
for d in $libs/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf target/r && mkdir -p target/r
# aapt 1 knows foregroundServiceType only up to API 29, without specialUse; Robolectric reads the manifest itself
sed 's/android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > target/r/AndroidManifest.xml
aapt p -f -m --auto-add-overlay -M target/r/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res.apk -J target/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
mkdir -p target/classes/com/android/tools
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/res.apk\n' \
  > target/classes/com/android/tools/test_config.properties
